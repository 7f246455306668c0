/*
 * Builds a short SMS that lists every technician price for one rise element and queues it for GSM
 * sync, only when nearby sync is off and SMS sync is on. doInBackground reads both preferences,
 * generateTextSMS fills smsText, SyncHelper stores the text as a need-sync record, and
 * GSMSyncSender sends that record.
 */
package com.quatetia.adtd.adtlab.appCore.gsm_sync.prices;

import android.os.AsyncTask;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncSender;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;

import java.util.List;

public class RiseElementPricesGSMSync extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "ElPrsPricesGSMSync";
    private RiseElement riseElement;

    /**
     * Holds the message while generateTextSMS and addRiseElementPrices append to it; it is empty
     * until doInBackground decides to send.
     */
    String smsText = "";

    public RiseElementPricesGSMSync(RiseElement riseElement) {
        this.riseElement = riseElement;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Log.d(TAG, "ElementProsthesisPricesGSMSync");
        boolean needSendSMS = false;
        boolean isWifiSyncEnabled =  SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
        boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());

        // Any setting other than nearby off with SMS on skips the whole block, so no record is
        // stored and no SMS is sent.
        if (!isWifiSyncEnabled && isSMSSyncCreateEnabled){
            needSendSMS = true;
        }

        if (needSendSMS){

            generateTextSMS();
            // Stored in create mode and keyed by the rise element id; the returned record is what
            // the sender uses.
            NeedSyncElement syncElement = SyncHelper.addNeedSyncElement(
                    ConstantsValues.TYPE_SYNC_RISE_ELEMENT_PRICES,
                    ConstantsValues.MODE_SYNC_CREATE, Integer.valueOf(riseElement._id), smsText);
            new GSMSyncSender(syncElement).sendSyncSMS(false);
            Log.e(TAG,  "SMS_TEXT = SSSSSSSSSSSSSSSSSSSSSSSSSSSSS++++++++++++++++++++++++++++++++++++++++++++++");
            Log.e(TAG,  "SMS_TEXT =" + smsText);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    private void generateTextSMS() {
        // The rise element id and a semicolon come first, ahead of the price pairs.
        smsText = smsText + riseElement._id + ";";
        PricesForTechniciansDataSource dataSource = PricesForTechniciansDataSource.getInstance();
        addRiseElementPrices(dataSource);
    }

    /**
     * Prices are looked up by the "riseElements:" prefix and this element's id; each one adds
     * "technicianId priceId", for example "12;3 40,6 41" for two prices, or just "12;" when there
     * are none.
     */
    private void addRiseElementPrices(PricesForTechniciansDataSource dataSource) {
        boolean notFirstStep = false;
        List<PriceForTechnician> pricesForTechnician = dataSource.getPricesByTypeId("riseElements:", riseElement._id);
        for (PriceForTechnician priceForTechnician: pricesForTechnician) {
            Log.d(TAG, "priceForTechnician =" + priceForTechnician);
            // A comma goes before every pair after the first, which keeps commas only between
            // pairs.
            if (notFirstStep) {
                smsText = smsText + ",";
            }
            smsText = smsText + priceForTechnician.technicianId;
            smsText = smsText + " " + priceForTechnician._id;
            notFirstStep = true;
        }
    }

}
