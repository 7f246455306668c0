/*
 * Holds a newPrice value tied to a technicianId and an elementId, shaped like Price but keyed by
 * technician. It passes between Android components as a Parcelable whose write and read methods
 * share one fixed field order.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class PriceForTechnician implements Parcelable {

    public String _id;
    public String technicianId;
    public String elementId;
    public double newPrice;
    public int needSync;

    public PriceForTechnician(){
    }

    public PriceForTechnician(String _id, String technicianId, String elementId, double newPrice, int needSync) {
        this._id = _id;
        this.technicianId = technicianId;
        this.elementId = elementId;
        this.newPrice = newPrice;
        this.needSync = needSync;
    }

    /**
     * Only CREATOR calls this; it leaves all field handling to readFromParcel.
     */
    private PriceForTechnician(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(technicianId);
        dest.writeString(elementId);
        dest.writeDouble(newPrice);
        dest.writeInt(needSync);
    }

    /**
     * Reads must follow writeToParcel: three strings, a double, then an int; reading a string
     * where the double was written would corrupt this field and every later one.
     */
    public void readFromParcel(Parcel in) {
        _id = in.readString();
        technicianId = in.readString();
        elementId = in.readString();
        newPrice = in.readDouble();
        needSync = in.readInt();
    }

    public static final Parcelable.Creator<PriceForTechnician> CREATOR = new Parcelable.Creator<PriceForTechnician>() {
        public PriceForTechnician createFromParcel(Parcel in) {
            return new PriceForTechnician(in);
        }

        public PriceForTechnician[] newArray(int size) {
            return new PriceForTechnician[size];
        }
    };

    @Override
    public String toString() {
        // newPrice is printed in quotes here although it is a double, for example newPrice='12.5'.
        return "PriceForTechnician{" +
                "_id='" + _id + '\'' +
                ", technicianId='" + technicianId + '\'' +
                ", elementId='" + elementId + '\'' +
                ", newPrice='" + newPrice + '\'' +
                ", needSync=" + needSync +
                '}';
    }
}
