/*
 * Holds the display state of one order row: ids, teeth and patient text, two dates with their
 * labels and flags, send, selection and combining flags, and the total price and paid amount. The
 * constructor copies each argument into its public field, and toString prints most of them one per
 * line for logging.
 */
package com.quatetia.adtd.adtlab.appCore.decorators.model;

public class Order {
    public String detailId;
    public String teethText;
    public String patient;

    public String dateText;
    public String typeDateText;
    public boolean configTextViewDate;
    public int isSent;

    public String secondDate;
    public int isSecondDate;

    public boolean isSelected;

    public boolean isCombined;

    public int combinedID;

    public double endPrice;
    public double payed;

    /**
     * The parameters are not in field order: typeDateText comes before dateText, and combinedID is
     * last, after payed, so callers must pass arguments in exactly this order.
     */
    public Order(String detailId,
                 String teethText,
                 String patient,

                 String typeDateText,
                 String dateText,
                 boolean configTextViewDate,
                 int isSent,

                 String secondDate,
                 int isSecondDate,

                 boolean isSelected,

                 boolean isCombined,

                 double endPrice,
                 double payed,

                 int combinedID){
        this.detailId = detailId;
        this.teethText = teethText;
        this.patient = patient;

        this.typeDateText = typeDateText;
        this.dateText = dateText;
        this.configTextViewDate = configTextViewDate;
        this.isSent = isSent;

        this.secondDate = secondDate;
        this.isSecondDate = isSecondDate;

        this.isSelected = isSelected;

        this.isCombined = isCombined;

        this.endPrice = endPrice;
        this.payed = payed;
        this.combinedID = combinedID;
    }

    @Override
    public String toString() {
        // The output leaves out patient and isCombined; each other field appears on its own line
        // as name = value.
        return "Order: \n\n " +
                "detailId = " + detailId + "\n " +
                "teethText = " + teethText + "\n " +
                "typeDateText = " + typeDateText + "\n " +
                "dateText = " + dateText + "\n " +
                "configTextViewDate = " + configTextViewDate + "\n " +
                "isSent = " + isSent + "\n " +
                "secondDate = " + secondDate + "\n " +
                "isSecondDate = " + isSecondDate + "\n " +

                "isSelected = " + isSelected + "\n " +

                "endPrice = " + endPrice + "\n " +
                "payed = " + payed + "\n " +
                "combinedID = " + combinedID;
    }
}
