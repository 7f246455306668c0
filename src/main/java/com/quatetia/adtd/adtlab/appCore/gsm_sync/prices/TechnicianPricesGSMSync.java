/*
 * Builds one SMS that lists all of a technician's prices in three groups and queues it for GSM
 * sync. Unlike the per-item tasks, it reads no sync preferences. doInBackground always builds the
 * text, stores it through SyncHelper keyed by the technician id, and sends it through
 * GSMSyncSender. The three add methods share the smsText field and must run in the order
 * generateTextSMS calls them, because the groups differ only by their position between semicolons.
 */
package com.quatetia.adtd.adtlab.appCore.gsm_sync.prices;

import android.os.AsyncTask;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncSender;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;

import java.util.List;

public class TechnicianPricesGSMSync extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "TechnicianPricesGSMSync";
    private String technicianId;

    /**
     * Holds the message while the header and the three price groups are appended to it.
     */
    String smsText = "";

    public TechnicianPricesGSMSync(String technicianId) {
        this.technicianId = technicianId;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Log.d(TAG, "TechnicianPricesGSMSync");
        generateTextSMS();
        // Integer.valueOf parses the String id, so a non-numeric technicianId throws
        // NumberFormatException after the text is built and before any record is stored.
        NeedSyncElement syncElement = SyncHelper.addNeedSyncElement(
                ConstantsValues.TYPE_SYNC_TECHNICIAN_PRICES,
                ConstantsValues.MODE_SYNC_CREATE, Integer.valueOf(technicianId), smsText);
        new GSMSyncSender(syncElement).sendSyncSMS(false);
        Log.e(TAG,  "SMS_TEXT = SSSSSSSSSSSSSSSSSSSSSSSSSSSSS++++++++++++++++++++++++++++++++++++++++++++++");
        Log.e(TAG,  "SMS_TEXT =" + smsText);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

    }

    /**
     * The layout is "technicianId;types;elements;rises"; both extra semicolons are always
     * appended, so an empty group still keeps its slot, for example "4;;;" for a technician with
     * no prices.
     */
    private void generateTextSMS() {
        smsText = smsText + technicianId + ";";
        PricesForTechniciansDataSource dataSource = PricesForTechniciansDataSource.getInstance();
        addTypeProsthesisPrices(dataSource);

        smsText = smsText + ";";
        addElementProsthesisPrices(dataSource);

        smsText = smsText + ";";
        addRiseElementPrices(dataSource);
    }

    private void addTypeProsthesisPrices(PricesForTechniciansDataSource dataSource) {
        // A group starts with the _id of the first price in the returned list only, followed by
        // one suffix per price; prices (_id 20, "typeProsthesis:9") and (_id 21,
        // "typeProsthesis:10") give "20 9 10".
        boolean needFirstId = true;
        List<PriceForTechnician> listTypeProsthesisPrices = dataSource.getPricesSortedById(technicianId, "typeProsthesis:");
        for (PriceForTechnician priceForTechnician: listTypeProsthesisPrices) {
            if (needFirstId) {
                smsText = smsText + priceForTechnician._id;
                needFirstId = false;
            }

            // Keeps the text after the first colon, which removes the type prefix; with no colon
            // indexOf returns -1, so substring(0) keeps the whole elementId.
            int index = priceForTechnician.elementId.indexOf(":");
            smsText = smsText + " " + priceForTechnician.elementId.substring(index + 1);
        }
    }

    private void addElementProsthesisPrices(PricesForTechniciansDataSource dataSource) {
        // Uses the same first-id-then-suffixes pattern as the type group, here for
        // "elementProsthesis:" prices.
        boolean needFirstId = true;
        List<PriceForTechnician> listElementProsthesisPrices = dataSource.getPricesSortedById(technicianId, "elementProsthesis:");
        for (PriceForTechnician priceForTechnician: listElementProsthesisPrices) {
            if (needFirstId) {
                smsText = smsText + priceForTechnician._id;
                needFirstId = false;
            }

            int index = priceForTechnician.elementId.indexOf(":");
            smsText = smsText + " " + priceForTechnician.elementId.substring(index + 1);
        }
    }

    private void addRiseElementPrices(PricesForTechniciansDataSource dataSource) {
        // The last group, for "riseElements:" prices; no semicolon follows it, so the message ends
        // with this group's text.
        boolean needFirstId = true;
        List<PriceForTechnician> listRiseElementPrices = dataSource.getPricesSortedById(technicianId, "riseElements:");
        for (PriceForTechnician priceForTechnician: listRiseElementPrices) {
            if (needFirstId) {
                smsText = smsText + priceForTechnician._id;
                needFirstId = false;
            }

            int index = priceForTechnician.elementId.indexOf(":");
            smsText = smsText + " " + priceForTechnician.elementId.substring(index + 1);
        }
    }

}
