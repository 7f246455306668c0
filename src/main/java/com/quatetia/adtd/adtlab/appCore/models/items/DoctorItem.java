/*
 * A ListItem that wraps one Doctor and is tagged with ConstantsValues.TYPE_ITEM_DOCTOR, which
 * getTypeItem reports. Only the Doctor itself is stored in a parcel.
 */
package com.quatetia.adtd.adtlab.appCore.models.items;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;

public class DoctorItem extends ListItem implements Parcelable {

    private Doctor doctor;

    public DoctorItem(Doctor doctor) {
        this.doctor = doctor;
        // item type of a doctor entry
        typeItem = ConstantsValues.TYPE_ITEM_DOCTOR;
    }

    /**
     * typeItem is not written to the parcel, so this constructor sets the same constant again.
     * Doctor's class loader lets readParcelable find Doctor's CREATOR.
     */
    protected DoctorItem(Parcel in) {
        doctor = in.readParcelable(Doctor.class.getClassLoader());
        typeItem = ConstantsValues.TYPE_ITEM_DOCTOR;
    }

    public static final Creator<DoctorItem> CREATOR = new Creator<DoctorItem>() {
        @Override
        public DoctorItem createFromParcel(Parcel in) {
            return new DoctorItem(in);
        }

        @Override
        public DoctorItem[] newArray(int size) {
            return new DoctorItem[size];
        }
    };

    public Doctor getDoctor() {
        return doctor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the Doctor, to match the Parcel constructor; writeParcelable also records the
     * class name that is read back on the other side.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeParcelable(doctor, flags);
    }
}
