/*
 * Holds a doctor record and sends it through Android Parcels. The record has name parts, contact
 * data, inform and tackField strings, an avatar string, an active order count, a doctorsCredit
 * double and three int flags. writeToParcel and readFromParcel keep one fifteen-field order, with
 * CREATOR going through the private constructor. hashCode uses the numeric _id and compareTo
 * orders by name, so both need those fields set before the object is hashed or sorted.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * Class describes the model doctor.
 */
public class Doctor implements Parcelable, Comparable<Doctor> {
    public String _id;
    public String soname;
    public String name;
    public String patronymic;
    public String phone;
    public String email;
    public String address;
    public String inform;
    public String tackField;
    public String avatar;
    public int activeOrdersCount;
    public double doctorsCredit;
    public int visible;
    public int needSync;
    public int needSyncG;

    public Doctor() {
    }

    /**
     * Assigns all fifteen fields as given, with no parsing or checks, so a non-numeric _id only
     * fails later, in hashCode.
     */
    public Doctor(String _id, String soname, String name, String patronymic, String phone,
                  String email, String address, String inform, String tackField, String avatar,
                  int activeOrdersCount, double doctorsCredit, int visible, int needSync, int needSyncG) {

        this._id = _id;
        this.soname = soname;
        this.name = name;
        this.patronymic = patronymic;
        this.phone = phone;
        this.email = email;
        this.address = address;
        this.inform = inform;
        this.tackField = tackField;
        this.avatar = avatar;
        this.activeOrdersCount = activeOrdersCount;
        this.doctorsCredit = doctorsCredit;
        this.visible = visible;
        this.needSync = needSync;
        this.needSyncG = needSyncG;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * doctorsCredit is a double between two ints. Its read must stay at the same slot and use
     * readDouble, or visible, needSync and needSyncG come back wrong.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(soname);
        dest.writeString(name);
        dest.writeString(patronymic);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(address);
        dest.writeString(inform);
        dest.writeString(tackField);
        dest.writeString(avatar);
        dest.writeInt(activeOrdersCount);
        dest.writeDouble(doctorsCredit);
        dest.writeInt(visible);
        dest.writeInt(needSync);
        dest.writeInt(needSyncG);
    }

    /**
     * Reads the ten strings, then the int, double and three ints, matching writeToParcel one for
     * one.
     */
    public void readFromParcel(Parcel source) {
        _id = source.readString();
        soname = source.readString();
        name = source.readString();
        patronymic = source.readString();
        phone = source.readString();
        email = source.readString();
        address = source.readString();
        inform = source.readString();
        tackField = source.readString();
        avatar = source.readString();
        activeOrdersCount = source.readInt();
        doctorsCredit = source.readDouble();
        visible = source.readInt();
        needSync = source.readInt();
        needSyncG = source.readInt();
    }

    /**
     * createFromParcel delegates to the private constructor, and newArray supports typed Doctor
     * arrays.
     */
    public static final Parcelable.Creator<Doctor> CREATOR = new Parcelable.Creator<Doctor>() {
        @Override
        public Doctor createFromParcel(Parcel source) {
            return new Doctor(source);
        }

        @Override
        public Doctor[] newArray(int size) {
            return new Doctor[size];
        }
    };

    private Doctor(Parcel source){
        readFromParcel(source);
    }

    /**
     * _id must hold decimal int text. For example, "8" hashes to 8, while null or "d8" throws
     * NumberFormatException.
     */
    @Override
    public int hashCode() {
        return Integer.parseInt(_id);
    }

    /**
     * Orders by name with String.compareTo, which is case-sensitive: "Zoe" sorts before "adam"
     * because uppercase code points are lower. A null name on either side throws
     * NullPointerException.
     */
    @Override
    public int compareTo(@NonNull Doctor another) {
        return name.compareTo(another.name);
    }

    /**
     * Builds multi-line text with one labelled field per line, for log output.
     */
    @Override
    public String toString() {
        return "Doctor =\n _id = " + _id +
                "\n soname = " + soname +
                "\n name = " + name +
                "\n patronymic = " + patronymic +
                "\n phone = " + phone +
                "\n email = " + email +
                "\n address = " + address +
                "\n inform = " + inform +
                "\n tackField = " + tackField +
                "\n avatar = " + avatar +
                "\n activeOrdersCount = " + activeOrdersCount +
                "\n doctorsCredit = " + doctorsCredit +
                "\n visible = " + visible +
                "\n needSync = " + needSync;
    }
}
