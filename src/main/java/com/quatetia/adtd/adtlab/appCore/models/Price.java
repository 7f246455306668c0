/*
 * Holds a newPrice value tied to a doctorId and an elementId and passes it between Android
 * components as a Parcelable. writeToParcel and readFromParcel move the same five fields in the
 * same order, and CREATOR rebuilds instances through the private Parcel constructor.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class Price implements Parcelable {

    public String _id;
    public String doctorId;
    public String elementId;
    public double newPrice;
    public int needSync;

    public Price(){
    }

    public Price(String _id, String doctorId, String elementId, double newPrice, int needSync) {
        this._id = _id;
        this.doctorId = doctorId;
        this.elementId = elementId;
        this.newPrice = newPrice;
        this.needSync = needSync;
    }

    /**
     * Delegates to readFromParcel, so the field order is defined only there and in writeToParcel.
     */
    private Price(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each read in readFromParcel must mirror these calls one to one: three strings, a double,
        // then an int; reordering would shift every later value.
        dest.writeString(_id);
        dest.writeString(doctorId);
        dest.writeString(elementId);
        dest.writeDouble(newPrice);
        dest.writeInt(needSync);
    }

    public void readFromParcel(Parcel in) {
        _id = in.readString();
        doctorId = in.readString();
        elementId = in.readString();
        newPrice = in.readDouble();
        needSync = in.readInt();
    }

    public static final Parcelable.Creator<Price> CREATOR = new Parcelable.Creator<Price>() {
        public Price createFromParcel(Parcel in) {
            return new Price(in);
        }

        public Price[] newArray(int size) {
            return new Price[size];
        }
    };

    @Override
    public String toString() {
        return "Price{" +
                "_id='" + _id + '\'' +
                ", doctorId='" + doctorId + '\'' +
                ", elementId='" + elementId + '\'' +
                ", newPrice=" + newPrice +
                ", needSync=" + needSync +
                '}';
    }
}
