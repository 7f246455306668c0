/*
 * A Parcelable envelope for one item exchanged during nearby sync. It holds an id, a sync type, an
 * optional message and a slot for each synced model type; the public constructor fills only the
 * detail slot. Senders turn an element into bytes with ParcelableUtil and send it as a nearby
 * payload. writeToParcel and readFromParcel must handle the same fields in the same order for the
 * bytes to round-trip.
 */
package com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

public class SyncElement implements Parcelable {
    /**
     * Also serves as the hash code; the shown senders use 0 for the handshake and 1 for the
     * database file name.
     */
    int id;
    /**
     * Not set by either constructor, so it stays null unless a parcel read supplies a value.
     */
    String needSyncElementId;
    public int syncType;
    public Detail detail;
    public CAD_CAM cadCam;
    public Cast cast;
    public Doctor doctor;
    public TypeProsthesis typeProsthesis;
    public ElementProsthesis elementProsthesis;
    public RiseElement riseElement;
    public Technician technician;
    public Price price;
    public PriceForTechnician priceForTechnician;
    public String message;

    public SyncElement(int id, int syncType, Detail detail, String message) {
        this.id = id;
        this.syncType = syncType;
        this.detail = detail;
        this.message = message;
    }

    /**
     * Used only by CREATOR, which rebuilds an element by reading fields in the order writeToParcel
     * wrote them.
     */
    private SyncElement(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing the order or count here without the same change in readFromParcel shifts every
        // later read. writeParcelable records a null marker for empty model slots, so unset models
        // come back as null.
        dest.writeInt(id);
        dest.writeString(needSyncElementId);
        dest.writeInt(syncType);
        dest.writeParcelable(detail,flags);
        dest.writeParcelable(cadCam,flags);
        dest.writeParcelable(cast,flags);
        dest.writeParcelable(doctor,flags);
        dest.writeParcelable(typeProsthesis,flags);
        dest.writeParcelable(elementProsthesis,flags);
        dest.writeParcelable(riseElement,flags);
        dest.writeParcelable(technician,flags);
        dest.writeParcelable(price,flags);
        dest.writeParcelable(priceForTechnician,flags);
        dest.writeString(message);
    }

    public void readFromParcel(Parcel in) {
        id = in.readInt();
        needSyncElementId = in.readString();
        syncType = in.readInt();
        // Each model's own class loader is passed so readParcelable can find that class's CREATOR
        // when unparceling.
        detail = in.readParcelable(Detail.class.getClassLoader());
        cadCam = in.readParcelable(CAD_CAM.class.getClassLoader());
        cast = in.readParcelable(Cast.class.getClassLoader());
        doctor = in.readParcelable(Doctor.class.getClassLoader());
        typeProsthesis = in.readParcelable(TypeProsthesis.class.getClassLoader());
        elementProsthesis = in.readParcelable(ElementProsthesis.class.getClassLoader());
        riseElement = in.readParcelable(RiseElement.class.getClassLoader());
        technician = in.readParcelable(Technician.class.getClassLoader());
        price = in.readParcelable(Price.class.getClassLoader());
        priceForTechnician = in.readParcelable(PriceForTechnician.class.getClassLoader());
        message = in.readString();
    }

    @Override
    public int hashCode() {
        // Only the id feeds the hash; equals is not overridden, so two elements with the same id
        // share a hash bucket but stay unequal.
        return id;
    }

    public static final Creator<SyncElement> CREATOR = new Creator<SyncElement>() {
        public SyncElement createFromParcel(Parcel in) {
            return new SyncElement(in);
        }

        public SyncElement[] newArray(int size) {
            return new SyncElement[size];
        }
    };

    @Override
    public String toString() {
        return "SyncElement{" +
                "id=" + id +
                ", needSyncElementId='" + needSyncElementId + '\'' +
                ", syncType=" + syncType +
                ", detail=" + detail +
                ", cadCam=" + cadCam +
                ", cast=" + cast +
                ", doctor=" + doctor +
                ", typeProsthesis=" + typeProsthesis +
                ", elementProsthesis=" + elementProsthesis +
                ", riseElement=" + riseElement +
                ", technician=" + technician +
                ", price=" + price +
                ", priceForTechnician=" + priceForTechnician +
                ", message='" + message + '\'' +
                '}';
    }
}
