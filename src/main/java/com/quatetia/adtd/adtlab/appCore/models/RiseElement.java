/*
 * Holds a name, two criterion strings and an integer percent, and passes them between Android
 * components as a Parcelable. Four strings and two ints are written in a fixed order by
 * writeToParcel and read back in that order by readFromParcel, which the private constructor
 * behind CREATOR calls.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class RiseElement implements Parcelable {

    public String _id;
    public String name;
    public String criterion_typeProsthesis;
    public String criterion_elementProsthesis;
    public int percent;
    public int needSync;

    /**
     * The empty constructor leaves the strings null and the ints zero until the fields are set or
     * readFromParcel fills them.
     */
    public RiseElement(){}

    public RiseElement(String _id, String name, String criterion_typeProsthesis, String criterion_elementProsthesis, int percent,  int needSync) {
        this._id = _id;
        this.name = name;
        this.criterion_typeProsthesis = criterion_typeProsthesis;
        this.criterion_elementProsthesis = criterion_elementProsthesis;
        this.percent = percent;
        this.needSync = needSync;
    }

    private RiseElement(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with readFromParcel; the four strings come first, so
        // inserting a field among them would shift percent and needSync.
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeString(criterion_typeProsthesis);
        dest.writeString(criterion_elementProsthesis);
        dest.writeInt(percent);
        dest.writeInt(needSync);
    }

    /**
     * Public, so an existing instance can also be refilled from a Parcel positioned at its data.
     */
    public void readFromParcel(Parcel in) {
        _id = in.readString();
        name = in.readString();
        criterion_typeProsthesis = in.readString();
        criterion_elementProsthesis = in.readString();
        percent = in.readInt();
        needSync = in.readInt();
    }

    public static final Parcelable.Creator<RiseElement> CREATOR = new Parcelable.Creator<RiseElement>() {
        public RiseElement createFromParcel(Parcel in) {
            return new RiseElement(in);
        }

        public RiseElement[] newArray(int size) {
            return new RiseElement[size];
        }
    };

    @Override
    public String toString() {
        // Output is labelled RiseElementSync rather than RiseElement, and percent is printed in
        // quotes.
        return "RiseElementSync{" +
                "_id='" + _id + '\'' +
                ", name='" + name + '\'' +
                ", criterion_typeProsthesis='" + criterion_typeProsthesis + '\'' +
                ", criterion_elementProsthesis='" + criterion_elementProsthesis + '\'' +
                ", percent='" + percent + '\'' +
                ", needSync=" + needSync +
                '}';
    }
}
