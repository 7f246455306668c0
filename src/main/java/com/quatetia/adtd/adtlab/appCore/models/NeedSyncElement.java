/*
 * Carries one pending sync record between Android components as a Parcelable: writeToParcel emits
 * the six fields in a fixed order, and readFromParcel, reached through CREATOR, reads them back in
 * that same order. Elements order by date, earliest first, and toString shows that date as a
 * timestamp.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Element for sync
 */
@SuppressWarnings("unused")
public class NeedSyncElement implements Parcelable, Comparable<NeedSyncElement> {

    public int _id;
    public int type;
    public int mode;
    public int need_id;
    public String message;
    public long date;

    public NeedSyncElement() {
    }

    public NeedSyncElement(int _id, int type, int mode, int need_id, String message, long date) {
        this._id = _id;
        this.type = type;
        this.mode = mode;
        this.need_id = need_id;
        this.message = message;
        this.date = date;
    }

    private NeedSyncElement(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel stores no field names, so this order must match readFromParcel exactly;
        // swapping two int writes would silently swap those values when the element is read back.
        dest.writeInt(_id);
        dest.writeInt(type);
        dest.writeInt(mode);
        dest.writeInt(need_id);
        dest.writeString(message);
        dest.writeLong(date);
    }

    public void readFromParcel(Parcel in) {
        _id = in.readInt();
        type = in.readInt();
        mode = in.readInt();
        need_id = in.readInt();
        message = in.readString();
        date = in.readLong();

    }

    public static final Parcelable.Creator<NeedSyncElement> CREATOR = new Parcelable.Creator<NeedSyncElement>() {
        public NeedSyncElement createFromParcel(Parcel in) {
            return new NeedSyncElement(in);
        }

        public NeedSyncElement[] newArray(int size) {
            return new NeedSyncElement[size];
        }
    };

    @Override
    public String toString() {
        // Treats date as milliseconds since the epoch and formats it in the default locale and
        // time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
        String dateString = formatter.format(new Date(date));
        return "NeedSyncElement{" +
                "\n_id=" + _id +
                "\n, type=" + type +
                "\n, mode=" + mode +
                "\n, need_id=" + need_id +
                "\n, message=" + message +
                "\n, date=" + dateString +
                '}';
    }

    @Override
    public int compareTo(@NonNull NeedSyncElement another) {
        // The long difference is reduced to -1, 0 or 1 because casting it to int could drop high
        // bits and flip the sign; dates 1000 and 3000 give -2000, so the result is -1.
        long result = this.date - another.date;
        return result == 0 ? 0 : (result > 0 ? 1 : -1);
    }
}
