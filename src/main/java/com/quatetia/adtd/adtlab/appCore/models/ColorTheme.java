/*
 * Stores an _id, a name and a needSync int, and copies them through a Parcel in that order.
 * CREATOR rebuilds instances through the private constructor and readFromParcel.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ColorTheme implements Parcelable {
    public String _id;
    public String name;
    public int needSync;

    public ColorTheme() {
    }

    public ColorTheme(String _id, String name, int needSync) {
        this._id = _id;
        this.name = name;
        this.needSync = needSync;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * These three writes must stay matched one-for-one, in type and order, with the three reads
     * below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeInt(needSync);
    }

    public void readFromParcel(Parcel source) {
        _id = source.readString();
        name = source.readString();
        needSync = source.readInt();
    }

    public static final Parcelable.Creator<ColorTheme> CREATOR = new Parcelable.Creator<ColorTheme>() {
        @Override
        public ColorTheme createFromParcel(Parcel source) {
            return new ColorTheme(source);
        }

        @Override
        public ColorTheme[] newArray(int size) {
            return new ColorTheme[size];
        }
    };

    /**
     * Used only by CREATOR.
     */
    private ColorTheme(Parcel source) {
        readFromParcel(source);
    }
}
