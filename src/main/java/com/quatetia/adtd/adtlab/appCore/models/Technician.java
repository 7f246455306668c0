/*
 * Holds a technician's profile, contact data, order count, credit, and visibility and sync flags,
 * and moves them between Android components as a Parcelable with seventeen fields written and read
 * in one fixed order. Technicians sort by _id as text, and hashCode is also derived from _id. _id
 * must therefore be set before an instance is compared, hashed or stored in a hash-based
 * collection.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

@SuppressWarnings("unused")
public class Technician implements Parcelable, Comparable<Technician> {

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
    public double techniciansCredit;
    public int visible;
    public int needSync;
    public int needSyncG;
    public String password;
    public int isAdmin;

    public Technician(){
    }

    /**
     * Parameters map one to one onto the fields, in the same order as the Parcel layout.
     */
    public Technician(String _id, String soname, String name, String patronymic, String phone, String email,
                                String address, String inform, String tackField, String avatar, int activeOrdersCount, double techniciansCredit, int visible, int needSync, int needSyncG, String password, int isAdmin) {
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
        this.techniciansCredit = techniciansCredit;
        this.visible = visible;
        this.needSync = needSync;
        this.needSyncG = needSyncG;
        this.password = password;
        this.isAdmin = isAdmin;
    }

    private Technician(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence of ten strings, an int, a double, three ints, a string and an int must be
        // mirrored exactly by readFromParcel; because password sits after the int block, moving it
        // would misalign every read that follows.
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
        dest.writeDouble(techniciansCredit);
        dest.writeInt(visible);
        dest.writeInt(needSync);
        dest.writeInt(needSyncG);
        dest.writeString(password);
        dest.writeInt(isAdmin);
    }

    /**
     * Public, so an existing Technician can be refilled in place; it overwrites every field.
     */
    public void readFromParcel(Parcel in) {
        _id = in.readString();
        soname = in.readString();
        name = in.readString();
        patronymic = in.readString();
        phone = in.readString();
        email = in.readString();
        address = in.readString();
        inform = in.readString();
        tackField = in.readString();
        avatar = in.readString();
        activeOrdersCount = in.readInt();
        techniciansCredit = in.readDouble();
        visible = in.readInt();
        needSync = in.readInt();
        needSyncG = in.readInt();
        password = in.readString();
        isAdmin = in.readInt();
    }

    public static final Parcelable.Creator<Technician> CREATOR = new Parcelable.Creator<Technician>() {
        public Technician createFromParcel(Parcel in) {
            return new Technician(in);
        }

        public Technician[] newArray(int size) {
            return new Technician[size];
        }
    };

    @Override
    public int hashCode() {
        // Parses _id as a decimal int, so an id of "42" hashes to 42. A null, empty or non-numeric
        // _id makes Integer.parseInt throw NumberFormatException, which then surfaces from any
        // HashMap or HashSet operation on this object.
        return Integer.parseInt(_id);
    }

    @Override
    public int compareTo(@NonNull Technician another) {
        // Compares ids as strings, not numbers, so "10" sorts before "9" because '1' precedes '9';
        // a null _id on either side throws NullPointerException.
        return this._id.compareTo(another._id);
    }

    @Override
    public String toString() {
        // All seventeen fields appear here, in the same order as the Parcel layout.
        return "Technician{" +
                "_id='" + _id + '\'' +
                ", soname='" + soname +
                ", name='" + name + '\'' +
                ", patronymic='" + patronymic +
                ", phone='" + phone +
                ", email='" + email +
                ", address='" + address +
                ", inform=" + inform +
                ", tackField=" + tackField +
                ", avatar=" + avatar +
                ", activeOrdersCount='" + activeOrdersCount +
                ", techniciansCredit='" + techniciansCredit +
                ", visible='" + visible +
                ", needSync='" + needSync +
                ", needSyncG=" + needSyncG +
                ", password='" + password +
                ", isAdmin='" + isAdmin +
                '}';
    }
}
