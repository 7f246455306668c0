/*
 * A color record that can be passed in a Parcel. writeToParcel and readFromParcel must use the
 * same field order, _id, color_theme_id, color_name and needSync, because the parcel stores only
 * values and no field names.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Color implements Parcelable {
    public String _id;
    public String color_theme_id;
    public String color_name;
    public int needSync;

    public Color() {
    }

    public Color(String _id, String color_theme_id, String color_name, int needSync) {
        this._id = _id;
        this.color_theme_id = color_theme_id;
        this.color_name = color_name;
        this.needSync = needSync;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(color_theme_id);
        dest.writeString(color_name);
        dest.writeInt(needSync);
    }

    /**
     * Overwrites all four fields from the parcel's current read position, so it has to start
     * exactly where writeToParcel began writing.
     */
    public void readFromParcel(Parcel source) {
        _id = source.readString();
        color_theme_id = source.readString();
        color_name = source.readString();
        needSync = source.readInt();
    }

    /**
     * Used by Parcel and by the Binder listeners to rebuild a Color; createFromParcel goes through
     * the private constructor, which delegates to readFromParcel.
     */
    public static final Parcelable.Creator<Color> CREATOR = new Parcelable.Creator<Color>() {
        @Override
        public Color createFromParcel(Parcel source) {
            return new Color(source);
        }

        @Override
        public Color[] newArray(int size) {
            return new Color[size];
        }
    };

    private Color(Parcel source) {
        readFromParcel(source);
    }

    public String getColor_name() {
        return color_name;
    }

    /**
     * Only the name is returned, so anywhere a Color is turned into text shows color_name, or null
     * if no name is set.
     */
    @Override
    public String toString() {
        return color_name;
    }
}
