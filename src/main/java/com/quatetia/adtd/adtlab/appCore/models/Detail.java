/*
 * Models one lab order and carries it across components in a Parcel. It holds teeth, date,
 * patient, doctor, technician, media, price and combination fields. Dates are stored as
 * decimal-millisecond strings: the full constructor parses firstDate into dateTimeSort, toString
 * formats both dates with convertDate, and getDateForSorting reads them when sorting. Callers set
 * typeSorting directly and can use withSortDate to pick the reference day. The thirty-one
 * parcelled fields are written and read in one custom order that differs from the declaration
 * order.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Class describes the model detail.
 */
public class Detail implements Parcelable, Comparable<Detail>{

    /**
     * These are the two modes for getDateForSorting. Per-day mode picks whichever scheduled date
     * falls on the dateTimeSort day. Any other value, such as TYPE_SORTING_BY_DOCTOR, returns
     * dateTimeSort itself.
     */
    public static final int TYPE_SORTING_PER_DAY = 101;
    public static final int TYPE_SORTING_BY_DOCTOR = 102;

    /**
     * This field is not written to the Parcel. A copy rebuilt through CREATOR therefore starts in
     * per-day mode, whatever the original held, because the initializer runs before
     * readFromParcel.
     */
    public int typeSorting = TYPE_SORTING_PER_DAY;

    public String _id;
    public String teeth;
    public String colorTeeth;
    public String elementsProsthesis;
    public String riseElements;
    public String firstDate;
    public String secondDate;
    public int isFirstDate;
    public int isSecondDate;
    public int isSended;
    public String doctor;
    public String technician;
    public String patientSoname;
    public String patientGander;
    public int patientAge;
    public String detailInformation;
    public String cast;
    public String cadCam;
    public String photos;
    public String videos;
    public String audios;
    public double payed;
    public double endPrice;
    public int visible;
    public int needSync;
    /**
     * Millisecond reference used by sorting. The full constructor fills it from firstDate,
     * withSortDate replaces it, and it is 0 after the empty constructor.
     */
    public long dateTimeSort;

    public int fullPayment;
    public double endPriceForTechnician;

    public int combinedDetailId;
    public int isCombined;
    public int typeDetail;

    public Detail() {
    }

    public Detail(String _id, String teeth, String colorTeeth, String elementsProsthesis, String riseElements,
                  String firstDate, String secondDate, int isFirstDate, int isSecondDate, int isSended, String doctor,
                  String patientSoname, String patientGander, int patientAge, String detailInformation, String cast,
                  String cadCam, String photos, String videos, String audios, double payed,
                  double endPrice, int visible, int needSync, String technician, int fullPayment, double endPriceForTechnician,
                  int combinedDetailId, int isCombined, int typeDetail) {

        this._id = _id;
        this.audios = audios;
        this.cadCam = cadCam;
        this.cast = cast;
        this.colorTeeth = colorTeeth;
        this.detailInformation = detailInformation;
        this.doctor = doctor;
        this.technician = technician;
        this.elementsProsthesis = elementsProsthesis;
        this.endPrice = endPrice;
        this.firstDate = firstDate;
        this.isFirstDate = isFirstDate;
        this.isSecondDate = isSecondDate;
        this.isSended = isSended;
        this.patientAge = patientAge;
        this.patientGander = patientGander;
        this.patientSoname = patientSoname;
        this.payed = payed;
        this.photos = photos;
        this.riseElements = riseElements;
        this.secondDate = secondDate;
        this.teeth = teeth;
        this.videos = videos;
        this.visible = visible;
        this.needSync = needSync;
        // firstDate must be a decimal long string. Null or other text makes Long.parseLong throw
        // NumberFormatException, and the object is never built.
        dateTimeSort = Long.parseLong(firstDate);

        this.fullPayment = fullPayment;
        this.endPriceForTechnician = endPriceForTechnician;
        this.combinedDetailId = combinedDetailId;
        this.isCombined = isCombined;
        this.typeDetail = typeDetail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * technician is written after dateTimeSort, not next to doctor, and readFromParcel reads it at
     * the same slot. When fields move, both methods must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(teeth);
        dest.writeString(colorTeeth);
        dest.writeString(elementsProsthesis);
        dest.writeString(riseElements);
        dest.writeString(firstDate);
        dest.writeString(secondDate);
        dest.writeInt(isFirstDate);
        dest.writeInt(isSecondDate);
        dest.writeInt(isSended);
        dest.writeString(doctor);
        dest.writeString(patientSoname);
        dest.writeString(patientGander);
        dest.writeInt(patientAge);
        dest.writeString(detailInformation);
        dest.writeString(cast);
        dest.writeString(cadCam);
        dest.writeString(photos);
        dest.writeString(videos);
        dest.writeString(audios);
        dest.writeDouble(payed);
        dest.writeDouble(endPrice);
        dest.writeInt(visible);
        dest.writeInt(needSync);
        dest.writeLong(dateTimeSort);
        dest.writeString(technician);
        dest.writeInt(fullPayment);
        dest.writeDouble(endPriceForTechnician);
        dest.writeInt(combinedDetailId);
        dest.writeInt(isCombined);
        dest.writeInt(typeDetail);
    }

    /**
     * Mirrors writeToParcel slot for slot. dateTimeSort is read back rather than reparsed from
     * firstDate, so a value set by withSortDate survives the round trip.
     */
    public void readFromParcel(Parcel source) {
        _id = source.readString();
        teeth = source.readString();
        colorTeeth = source.readString();
        elementsProsthesis = source.readString();
        riseElements = source.readString();
        firstDate = source.readString();
        secondDate = source.readString();
        isFirstDate = source.readInt();
        isSecondDate = source.readInt();
        isSended = source.readInt();
        doctor = source.readString();
        patientSoname = source.readString();
        patientGander = source.readString();
        patientAge = source.readInt();
        detailInformation = source.readString();
        cast = source.readString();
        cadCam = source.readString();
        photos = source.readString();
        videos = source.readString();
        audios = source.readString();
        payed = source.readDouble();
        endPrice = source.readDouble();
        visible = source.readInt();
        needSync = source.readInt();
        dateTimeSort = source.readLong();
        technician = source.readString();
        fullPayment = source.readInt();
        endPriceForTechnician = source.readDouble();
        combinedDetailId = source.readInt();
        isCombined = source.readInt();
        typeDetail = source.readInt();
    }

    public static final Parcelable.Creator<Detail> CREATOR = new Parcelable.Creator<Detail>() {
        @Override
        public Detail createFromParcel(Parcel source) {
            return new Detail(source);
        }

        @Override
        public Detail[] newArray(int size) {
            return new Detail[size];
        }
    };

    private Detail(Parcel source){
        readFromParcel(source);
    }

    /**
     * Both date strings are parsed to long here, so toString throws NumberFormatException when
     * either is null or non-numeric.
     */
    @Override
    public String toString() {
        return "Detail{" +
                "_id='" + _id + '\'' +
                ", teeth='" + teeth + '\'' +
                ", colorTeeth='" + colorTeeth + '\'' +
                ", elementsProsthesis='" + elementsProsthesis + '\'' +
                ", riseElements='" + riseElements + '\'' +
                ", firstDate='" + convertDate(Long.parseLong(firstDate)) + '\'' +
                ", secondDate='" + convertDate(Long.parseLong(secondDate)) + '\'' +
                ", isFirstDate=" + isFirstDate + '\'' +
                ", isSecondDate=" + isSecondDate + '\'' +
                ", isSended=" + isSended + '\'' +
                ", doctor='" + doctor + '\'' +
                ", technician='" + technician + '\'' +
                ", patientSoname='" + patientSoname + '\'' +
                ", patientGander='" + patientGander + '\'' +
                ", patientAge=" + patientAge + ' ' +
                ", detailInformation='" + detailInformation + '\'' +
                ", cast='" + cast + '\'' +
                ", cadCam='" + cadCam + '\'' +
                ", photos='" + photos + '\'' +
                ", videos='" + videos + '\'' +
                ", audios='" + audios + '\'' +
                ", payed=" + payed + ' ' +
                ", endPrice=" + endPrice + ' ' +
                ", visible=" + visible + ' ' +
                ", needSync=" + needSync + ' ' +
                ", fullPayment=" + fullPayment + ' ' +
                ", endPriceForTechnician=" + endPriceForTechnician + ' ' +
                ", combinedDetailId=" + combinedDetailId + ' ' +
                ", isCombined=" + isCombined +
                ", typeDetail=" + typeDetail +
                '}';
    }

    /**
     * Uses _id as a decimal int, so "17" hashes to 17. A null or non-numeric _id throws
     * NumberFormatException.
     */
    @Override
    public int hashCode() {
        return Integer.parseInt(_id);
    }

    /**
     * Returns this, so a caller can set the reference day inline, as in
     * list.add(detail.withSortDate(dayMillis)).
     */
    public Detail withSortDate(long dateTimeMillis){
        this.dateTimeSort = dateTimeMillis;
        return this;
    }

    /**
     * Per-day trace: if dateTimeSort falls on day D, the window runs from D 00:00:00.000 to D
     * 23:59:59.000 in the default time zone. If firstDate is on D-1 and secondDate is D 10:00 with
     * isSecondDate 1, the second date is returned. If neither date lies in the window with its
     * flag at 1, firstDate is the fallback.
     */
    private long getDateForSorting(){
        if(typeSorting == TYPE_SORTING_PER_DAY){
            //picks whichever of the two dates falls on the day of dateTimeSort
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateTimeSort);
            calendar.set(Calendar.HOUR_OF_DAY, 00);
            calendar.set(Calendar.MINUTE, 00);
            calendar.set(Calendar.SECOND, 00);
            calendar.set(Calendar.MILLISECOND, 0);
            long firstDateTimeMillisCriterion = calendar.getTimeInMillis();
            // The same calendar is reused, so the day stays as computed above and only the time
            // fields move to the end of the day. The millisecond field stays at the 0 set earlier.
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            long secondDateTimeMillisCriterion = calendar.getTimeInMillis();
            // Both strings are parsed on every call, so each comparison during a sort reparses
            // them, and non-numeric values throw NumberFormatException.
            long millisFirstDate = Long.parseLong(firstDate);
            long millisSecondDate = Long.parseLong(secondDate);

            if(millisFirstDate >= firstDateTimeMillisCriterion
                    && millisFirstDate <= secondDateTimeMillisCriterion
                    && isFirstDate == 1){

                return millisFirstDate;

            }else if(millisSecondDate >= firstDateTimeMillisCriterion
                    && millisSecondDate <= secondDateTimeMillisCriterion
                    && isSecondDate == 1){
                return millisSecondDate;
            }else {
                return millisFirstDate;
            }
        }else
            return dateTimeSort;
    }

    @Override
    public int compareTo(@NonNull Detail another) {
        int compare = combinedDetailId - another.combinedDetailId;
        if(compare != 0){
            compare = Long.compare(getDateForSorting(), another.getDateForSorting());
        }
        return compare;
    }

    /**
     * Formats with Android's DateFormat using the device locale and the default time zone. MMM
     * gives an abbreviated month name, so the output text varies by locale.
     */
    public static String convertDate(long dateInMilliseconds){
        String dateFormat = "dd MMM yyyy HH:mm:ss";
        return DateFormat.format(dateFormat, dateInMilliseconds).toString();
    }
}
