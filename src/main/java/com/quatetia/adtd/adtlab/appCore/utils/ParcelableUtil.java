/*
 * Converts a Parcelable to a byte array and back through a pooled Parcel. The creator must read
 * the fields in the order writeToParcel wrote them.
 */
package com.quatetia.adtd.adtlab.appCore.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableUtil {

    public static byte[] toByteArray(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    public static <T> T toParcelable(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end of the data, so it must be reset before
        // the creator reads.
        parcel.setDataPosition(0);
        T result = creator.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }
}
