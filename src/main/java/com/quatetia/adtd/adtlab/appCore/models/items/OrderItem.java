/*
 * Models one order entry in a list: its date type, date text, teeth text, a date-view flag, its
 * Detail and whether it is selected, with the list item type set to the order type. It can travel
 * through an Android Parcel, where writeToParcel and readFromParcel handle the fields in the same
 * fixed order. Sorting is handed to the attached Detail.
 */
package com.quatetia.adtd.adtlab.appCore.models.items;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

@SuppressWarnings("WeakerAccess")
public class OrderItem extends ListItem implements Comparable <OrderItem>, Parcelable{

    private String typeDate;
    private String textDate;
    private String teethText;
    private boolean configTextViewDate;
    private Detail detail;
    /**
     * Not set by the constructor, so a new item starts unselected; the value is carried through a
     * Parcel.
     */
    private boolean isSelected;

    /**
     * Rebuilds an item from a Parcel by reading the fields in the order writeToParcel wrote them;
     * CREATOR calls it.
     */
    protected OrderItem(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Android uses this factory to recreate single items and arrays when it unpacks a Parcel.
     */
    public static final Creator<OrderItem> CREATOR = new Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(Parcel in) {
            return new OrderItem(in);
        }

        @Override
        public OrderItem[] newArray(int size) {
            return new OrderItem[size];
        }
    };

    public OrderItem(String typeDate,
                     String textDate,
                     String teethText,
                     boolean configTextViewDate,
                     Detail detail) {
        this.typeDate = typeDate;
        this.textDate = textDate;
        this.teethText = teethText;
        this.configTextViewDate = configTextViewDate;
        this.detail = detail;
        // item type of an order entry
        typeItem = ConstantsValues.TYPE_ITEM_ORDER;
    }

    public String getTypeDate() {
        return typeDate;
    }

    public String getTextDate() {
        return textDate;
    }

    public String getTeethText() {
        return teethText;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isConfigTextViewDate() {
        return configTextViewDate;
    }

    public Detail getDetail() {
        return detail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The order of these writes must match readFromParcel exactly, because a Parcel holds no
        // field names. Booleans are stored as one byte, 1 or 0.
        dest.writeString(typeDate);
        dest.writeString(textDate);
        dest.writeString(teethText);
        dest.writeByte((byte) (configTextViewDate ? 1 : 0));
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeParcelable(detail, flags);
    }

    public void readFromParcel(Parcel source) {
        typeDate = source.readString();
        textDate = source.readString();
        teethText = source.readString();
        // Any non-zero byte reads back as true.
        configTextViewDate = source.readByte() != 0;
        isSelected = source.readByte() != 0;
        // The Detail is loaded with its own class loader so Android can find its CREATOR.
        detail = source.readParcelable(Detail.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "OrderItem{" +
                "typeDate='" + typeDate + '\'' +
                ", textDate='" + textDate + '\'' +
                ", teethText='" + teethText + '\'' +
                ", configTextViewDate=" + configTextViewDate +
                "', detail=" + detail.toString() +
                '}';
    }

    @Override
    public int compareTo(@NonNull OrderItem another) {
        // Items sort by their Details, so detail must be non-null on both sides.
        return detail.compareTo(another.detail);
    }
}
