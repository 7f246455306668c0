/*
 * Carries a name, a price, a colour value and four int flags between Android components as a
 * Parcelable, and can be copied through clone. Its eight fields are written and read in one fixed
 * order, and the private Parcel constructor used by CREATOR delegates to readFromParcel.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Клас для представления типа протеза
 */
@SuppressWarnings("unused")
public class TypeProsthesis implements Parcelable, Cloneable {

    public String _id;
    public String name;
    public double price;
    /**
     * Five int fields are declared together here; the constructor's color argument lands in
     * colorTypeProsthesis.
     */
    public int colorTypeProsthesis, removable, needCAD_CAM, needCast, needSync;

    public TypeProsthesis(){}

    /**
     * needCast is assigned before needCAD_CAM here, but only the Parcel order in writeToParcel and
     * readFromParcel has to stay consistent.
     */
    public TypeProsthesis(String _id, String name, double price, int color, int removable, int needCAD_CAM, int needCast, int needSync) {
        this._id = _id;
        this.name = name;
        this.price = price;
        this.colorTypeProsthesis = color;
        this.removable = removable;
        this.needCast = needCast;
        this.needCAD_CAM = needCAD_CAM;
        this.needSync = needSync;
    }

    private TypeProsthesis(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings come first, then the double, then five ints; readFromParcel must read them in
        // exactly this sequence.
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeDouble(price);
        dest.writeInt(colorTypeProsthesis);
        dest.writeInt(removable);
        dest.writeInt(needCAD_CAM);
        dest.writeInt(needCast);
        dest.writeInt(needSync);
    }

    public void readFromParcel(Parcel in) {
        _id = in.readString();
        name = in.readString();
        price = in.readDouble();
        colorTypeProsthesis = in.readInt();
        removable = in.readInt();
        needCAD_CAM = in.readInt();
        needCast = in.readInt();
        needSync = in.readInt();
    }

    public static final Parcelable.Creator<TypeProsthesis> CREATOR = new Parcelable.Creator<TypeProsthesis>() {
        public TypeProsthesis createFromParcel(Parcel in) {
            return new TypeProsthesis(in);
        }

        public TypeProsthesis[] newArray(int size) {
            return new TypeProsthesis[size];
        }
    };

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a field-by-field copy; since every field is a primitive or an
        // immutable String, changing a field on the copy does not affect the original.
        return super.clone();
    }

    @Override
    public String toString() {
        return "TypeProsthesis{" +
                "_id='" + _id + '\'' +
                ", name='" + name + '\'' +
                ", price='" + price + '\'' +
                ", colorTypeProsthesis='" + colorTypeProsthesis + '\'' +
                ", removable='" + removable + '\'' +
                ", needCAD_CAM='" + needCAD_CAM + '\'' +
                ", needCast='" + needCast + '\'' +
                ", needSync=" + needSync +
                '}';
    }
}
