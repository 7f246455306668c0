/*
 * Holds a person record and serialises it for Android Parcels: _id, soname, name, patronymic,
 * phone, email, address, inform and avatar strings, plus visible, needSync and isDefault ints. The
 * nine strings are written first and the three ints after. readFromParcel mirrors that order, and
 * the private constructor used by CREATOR calls it, so a round trip restores every field. toString
 * lists all twelve fields.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Cast implements Parcelable {
    public String _id;
    public String soname;
    public String name;
    public String patronymic;
    public String phone;
    public String email;
    public String address;
    public String inform;
    public String avatar;
    public int visible;
    public int needSync;
    public int isDefault;

    public Cast() {
    }

    /**
     * Assigns all twelve fields as given, with no checks, so null strings are kept as null.
     */
    public Cast(String _id, String soname, String name, String patronymic, String phone, String email, String address, String inform, String avatar, int visible, int needSync, int isDefault) {
        this._id = _id;
        this.soname = soname;
        this.name = name;
        this.patronymic = patronymic;
        this.phone = phone;
        this.email = email;
        this.address = address;
        this.inform = inform;
        this.avatar = avatar;
        this.visible = visible;
        this.needSync = needSync;
        this.isDefault = isDefault;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must be added at the same position in readFromParcel. These two lists
     * are the only contract between sender and receiver.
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
        dest.writeString(avatar);
        dest.writeInt(visible);
        dest.writeInt(needSync);
        dest.writeInt(isDefault);
    }

    /**
     * Reads the strings, then the ints, exactly as writeToParcel wrote them. readString yields
     * null where null was written.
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
        avatar = source.readString();
        visible = source.readInt();
        needSync = source.readInt();
        isDefault = source.readInt();
    }

    /**
     * Parcel lookups require this static CREATOR field. Without it, Cast objects cannot be read
     * back from a Parcel.
     */
    public static final Parcelable.Creator<Cast> CREATOR = new Parcelable.Creator<Cast>() {
        @Override
        public Cast createFromParcel(Parcel source) {
            return new Cast(source);
        }

        @Override
        public Cast[] newArray(int size) {
            return new Cast[size];
        }
    };

    private Cast(Parcel source){
        readFromParcel(source);
    }

    /**
     * Strings are wrapped in single quotes and ints are appended unquoted, so a null string field
     * prints as 'null'.
     */
    @Override
    public String toString() {
        return "Cast{" +
                "_id='" + _id + '\'' +
                ", soname='" + soname + '\'' +
                ", name='" + name + '\'' +
                ", patronymic='" + patronymic + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", address='" + address + '\'' +
                ", inform='" + inform + '\'' +
                ", avatar='" + avatar + '\'' +
                ", visible=" + visible +
                ", needSync=" + needSync +
                ", isDefault=" + isDefault + '}';
    }
}
