/*
 * Carries one calculation entry and passes it through a Parcel: a money amount, a date string,
 * detail and doctor id strings, and a needSync int. writeToParcel and readFromParcel use the same
 * six-field order. CREATOR routes incoming parcels through the private constructor.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class describes the model calculation.
 */
public class Calculation implements Parcelable {
    /**
     * The id and date are kept as plain strings, and nothing here parses or checks their format.
     */
    public String _id;
    public String detailId;
    public String doctorId;
    public double money;
    public String dateCalc;
    public int needSync;

    public Calculation() {
    }

    public Calculation(String _id, String detailId, String doctorId, double money, String dateCalc, int needSync) {
        this._id = _id;
        this.detailId = detailId;
        this.doctorId = doctorId;
        this.money = money;
        this.dateCalc = dateCalc;
        this.needSync = needSync;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * money is written with writeDouble, so it must be read with readDouble at the same position.
     * A mismatched type shifts every field read after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(detailId);
        dest.writeString(doctorId);
        dest.writeDouble(money);
        dest.writeString(dateCalc);
        dest.writeInt(needSync);
    }

    public void readFromParcel(Parcel source) {
        _id = source.readString();
        detailId = source.readString();
        doctorId = source.readString();
        money = source.readDouble();
        dateCalc = source.readString();
        needSync = source.readInt();
    }

    /**
     * createFromParcel delegates to the private constructor, which fills the fields through
     * readFromParcel.
     */
    public static final Parcelable.Creator<Calculation> CREATOR = new Parcelable.Creator<Calculation>() {
        @Override
        public Calculation createFromParcel(Parcel source) {
            return new Calculation(source);
        }

        @Override
        public Calculation[] newArray(int size) {
            return new Calculation[size];
        }
    };

    private Calculation(Parcel source) {
        readFromParcel(source);
    }
}
