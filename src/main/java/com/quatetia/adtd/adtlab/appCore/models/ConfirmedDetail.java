/*
 * Represents one confirmed-detail row: its own _id, a confirmed_id string, SMS text and a needSync
 * int. It is parcelled in that order and rebuilt through CREATOR. hashCode is derived from _id and
 * falls back in steps when the id is not numeric.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class describes the model confirmed_detail.
 */
public class ConfirmedDetail implements Parcelable{
    public String _id;
    public String confirmed_id;
    public String sms_text;
    public int needSync;

    public ConfirmedDetail() {}

    public ConfirmedDetail(String _id, String confirmed_id, String sms_text, int needSync) {
        this._id = _id;
        this.confirmed_id = confirmed_id;
        this.sms_text = sms_text;
        this.needSync = needSync;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is _id, confirmed_id, sms_text, needSync, and readFromParcel depends on it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(confirmed_id);
        dest.writeString(sms_text);
        dest.writeInt(needSync);
    }

    public void readFromParcel(Parcel source) {
        _id = source.readString();
        confirmed_id = source.readString();
        sms_text = source.readString();
        needSync = source.readInt();
    }

    public static final Parcelable.Creator<ConfirmedDetail> CREATOR = new Parcelable.Creator<ConfirmedDetail>(){

        @Override
        public ConfirmedDetail createFromParcel(Parcel source) {
            return new ConfirmedDetail(source);
        }

        @Override
        public ConfirmedDetail[] newArray(int size) {
            return new ConfirmedDetail[size];
        }
    };

    private ConfirmedDetail(Parcel source){
        readFromParcel(source);
    }

    /**
     * The three strings appear in single quotes and needSync unquoted.
     */
    @Override
    public String toString() {
        return "ConfirmedDetail{" +
                "_id='" + _id + '\'' +
                ", confirmed_id='" + confirmed_id + '\'' +
                ", sms_text='" + sms_text + '\'' +
                ", needSync=" + needSync + '}';
    }

    /**
     * Numeric ids hash to their own value, so "42" gives 42. Text that is not a decimal int, such
     * as "a1", falls back to String.hashCode. A null _id also makes parseInt throw
     * NumberFormatException, so the catch returns 0 for it.
     */
    @Override
    public int hashCode() {
        try {
            return Integer.parseInt(_id);
        } catch (NumberFormatException e) {
            return _id == null ? 0 : _id.hashCode();
        }
    }
}
