/*
 * Holds a record of six strings (_id, name, phone, email, address, inform) and three ints
 * (visible, needSync, isDefault), and moves it between Android components through a Parcel.
 * writeToParcel writes the nine fields in a fixed order. CREATOR hands an incoming Parcel to the
 * private constructor, which calls readFromParcel to read them back in that same order. toString
 * formats every field for logging.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CAD_CAM implements Parcelable {
    /**
     * Every field is public and mutable, and the empty constructor leaves the strings null and the
     * ints 0 until a caller assigns them.
     */
    public String _id;
    public String name;
    public String phone;
    public String email;
    public String address;
    public String inform;
    public int visible;
    public int needSync;
    public int isDefault;

    public CAD_CAM() {
    }

    public CAD_CAM(String _id, String name, String phone, String email, String address, String inform, int visible, int needSync, int isDefault) {
        this._id = _id;
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.address = address;
        this.inform = inform;
        this.visible = visible;
        this.needSync = needSync;
        this.isDefault = isDefault;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the wire format. readFromParcel must read the same types in the same sequence,
     * or every later field is read from the wrong bytes. writeString accepts null, and readString
     * returns it as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(address);
        dest.writeString(inform);
        dest.writeInt(visible);
        dest.writeInt(needSync);
        dest.writeInt(isDefault);
    }

    /**
     * Public, so an existing instance can be refilled in place. The private Parcel constructor
     * calls it too, which keeps the two paths in step.
     */
    public void readFromParcel(Parcel source) {
        _id = source.readString();
        name = source.readString();
        phone = source.readString();
        email = source.readString();
        address = source.readString();
        inform = source.readString();
        visible = source.readInt();
        needSync = source.readInt();
        isDefault = source.readInt();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances. newArray lets
     * typed CAD_CAM arrays be read from a Parcel.
     */
    public static final Parcelable.Creator<CAD_CAM> CREATOR = new Parcelable.Creator<CAD_CAM>() {
        @Override
        public CAD_CAM createFromParcel(Parcel source) {
            return new CAD_CAM(source);
        }

        @Override
        public CAD_CAM[] newArray(int size) {
            return new CAD_CAM[size];
        }
    };

    private CAD_CAM(Parcel source){
        readFromParcel(source);
    }

    @Override
    public String toString() {
        return "CAD_CAM{" +
                "_id='" + _id + '\'' +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", address='" + address + '\'' +
                ", inform='" + inform + '\'' +
                ", visible='" + visible + '\'' +
                ", needSync=" + needSync +
                ", isDefault=" + isDefault + '}';
    }
}
