/*
 * A key/value setting with two sync flags that can be passed in a Parcel. The fields are written
 * and read in the fixed order key, value, needSync, needGSync.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Param implements Parcelable {
    public String key;
    public String value;
    public int needSync;
    public int needGSync;

    public Param() {
    }

    public Param(String key, String value, int needSync, int needGSync) {
        this.key = key;
        this.value = value;
        this.needSync = needSync;
        this.needGSync = needGSync;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
        dest.writeInt(needSync);
        dest.writeInt(needGSync);
    }

    /**
     * Must mirror writeToParcel exactly: a new field has to go in the same place in both methods,
     * or every later field is read from shifted data.
     */
    public void readFromParcel(Parcel source) {
        key = source.readString();
        value = source.readString();
        needSync = source.readInt();
        needGSync = source.readInt();
    }

    /**
     * Builds each instance through the private Parcel constructor, which fills the fields with
     * readFromParcel.
     */
    public static final Parcelable.Creator<Param> CREATOR = new Parcelable.Creator<Param>() {
        @Override
        public Param createFromParcel(Parcel source) {
            return new Param(source);
        }

        @Override
        public Param[] newArray(int size) {
            return new Param[size];
        }
    };

    private Param(Parcel source) {
        readFromParcel(source);
    }
}
