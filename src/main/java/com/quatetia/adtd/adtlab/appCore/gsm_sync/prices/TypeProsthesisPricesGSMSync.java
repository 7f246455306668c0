/*
 * Builds a short SMS that lists every technician price for one prosthesis type and queues it for
 * GSM sync, only when nearby sync is off and SMS sync is on. doInBackground reads both
 * preferences, generateTextSMS fills smsText, SyncHelper stores the text as a need-sync record
 * keyed by the type id, and GSMSyncSender sends that record.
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
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;

import java.util.List;

public class TypeProsthesisPricesGSMSync extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "TypePrsPricesGSMSync";
    private TypeProsthesis typeProsthesis;

    /**
     * Holds the message while generateTextSMS and addTypeProsthesisPrices append to it.
     */
    String smsText = "";

    public TypeProsthesisPricesGSMSync(TypeProsthesis typeProsthesis) {
        this.typeProsthesis = typeProsthesis;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Log.d(TAG, "TypeProsthesisPricesGSMSync");
        boolean needSendSMS = false;
        boolean isWifiSyncEnabled =  SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
        boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());

        // Only the case of nearby sync off with SMS sync on sets needSendSMS; every other case
        // returns without storing or sending.
        if (!isWifiSyncEnabled && isSMSSyncCreateEnabled){
            needSendSMS = true;
        }

        if (needSendSMS){

            generateTextSMS();
            // The record is created in create mode, and the same object is handed to the sender.
            NeedSyncElement syncElement = SyncHelper.addNeedSyncElement(
                    ConstantsValues.TYPE_SYNC_TYPE_PROSTHESIS_PRICES,
                    ConstantsValues.MODE_SYNC_CREATE, Integer.valueOf(typeProsthesis._id), smsText);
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
        // The type id and a semicolon make the header.
        smsText = smsText + typeProsthesis._id + ";";
        PricesForTechniciansDataSource dataSource = PricesForTechniciansDataSource.getInstance();
        addTypeProsthesisPrices(dataSource);
    }

    /**
     * Appends "technicianId priceId" for each "typeProsthesis:" price of this type; type 2 with
     * prices (tech 3, id 30) and (tech 8, id 31) gives "2;3 30,8 31", and with none it gives "2;".
     */
    private void addTypeProsthesisPrices(PricesForTechniciansDataSource dataSource) {
        boolean notFirstStep = false;
        List<PriceForTechnician> listTypeProsthesisPrices = dataSource.getPricesByTypeId("typeProsthesis:", typeProsthesis._id);
        for (PriceForTechnician priceForTechnician: listTypeProsthesisPrices) {
            Log.d(TAG, "priceForTechnician =" + priceForTechnician);
            // Commas separate the pairs and are only written from the second pair on.
            if (notFirstStep) {
                smsText = smsText + ",";
            }
            smsText = smsText + priceForTechnician.technicianId;
            smsText = smsText + " " + priceForTechnician._id;
            notFirstStep = true;
        }
    }

}
