/*
 * Holds the display texts of one cash-order row together with its Detail, with a toString for
 * debugging.
 */
package com.quatetia.adtd.adtlab.appCore.models;

public class CashOrder {
    public String typeDate;
    public String textDate;
    public String teethText;
    public String creditText;
    public boolean configTextViewDate;
    public Detail detail;

    @Override
    public String toString() {
        return "CashOrder{" +
                "typeDate='" + typeDate + '\'' +
                ", textDate='" + textDate + '\'' +
                ", teethText='" + teethText + '\'' +
                ", creditText='" + creditText + '\'' +
                ", configTextViewDate=" + configTextViewDate +
                ", detail=" + detail +
                '}';
    }

    @Override
    public int hashCode() {
        // The hash is the Detail's _id read as a decimal int, so "42" gives 42. A non-numeric or
        // null _id makes parseInt throw NumberFormatException, and a null detail falls back to the
        // identity hash.
        return detail != null ? Integer.parseInt(detail._id) : super.hashCode();
    }
}
