/*
 * Stores one priced item and copies it through a Parcel in this order: _id, name, a double price
 * and a needSync int. CREATOR rebuilds instances through the private constructor, which calls
 * readFromParcel.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ElementProsthesis implements Parcelable{
    public String _id;
    public String name;
    public double price;
    public int needSync;

    public ElementProsthesis() {
    }

    public ElementProsthesis(String _id, String name, double price, int needSync) {
        this._id = _id;
        this.name = name;
        this.price = price;
        this.needSync = needSync;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * price travels as a double. Reading it with anything but readDouble at this position would
     * corrupt needSync as well.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeDouble(price);
        dest.writeInt(needSync);
    }

    /**
     * Reads the same four fields in the same order as writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        _id = source.readString();
        name = source.readString();
        price = source.readDouble();
        needSync = source.readInt();
    }

    public static final Parcelable.Creator<ElementProsthesis> CREATOR = new Parcelable.Creator<ElementProsthesis>(){

        @Override
        public ElementProsthesis createFromParcel(Parcel source) {
            return new ElementProsthesis(source);
        }

        @Override
        public ElementProsthesis[] newArray(int size) {
            return new ElementProsthesis[size];
        }
    };

    private ElementProsthesis(Parcel source){
        readFromParcel(source);
    }

    /**
     * The double price is joined by string concatenation, so 1200 prints as 1200.0.
     */
    @Override
    public String toString() {
        return "ElementProsthesis{" +
                "_id='" + _id + '\'' +
                ", name='" + name + '\'' +
                ", price=" + price +
                ", needSync=" + needSync +
                '}';
    }
}
