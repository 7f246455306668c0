/*
 * Builds a short SMS that lists every technician price for one prosthesis element and queues it
 * for GSM sync. This happens only when nearby sync is off and SMS sync is on. doInBackground
 * checks both preferences, and generateTextSMS then fills the smsText field. The text is stored as
 * a need-sync record through SyncHelper, and that record is passed to GSMSyncSender to be sent.
 */
package com.quatetia.adtd.adtlab.appCore.gsm_sync.prices;

import android.os.AsyncTask;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncSender;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;

import java.util.List;

public class ElementProsthesisPricesGSMSync extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "ElPrsPricesGSMSync";
    private ElementProsthesis elementProsthesis;

    /**
     * Holds the message while generateTextSMS and addElementProsthesisPrices append to it; it
     * starts empty and an AsyncTask instance executes once, so each task builds one message.
     */
    String smsText = "";

    public ElementProsthesisPricesGSMSync(ElementProsthesis elementProsthesis) {
        this.elementProsthesis = elementProsthesis;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Log.d(TAG, "ElementProsthesisPricesGSMSync");
        boolean needSendSMS = false;
        boolean isWifiSyncEnabled =  SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
        boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());

        // SMS is used only when nearby sync is off and SMS sync is on; any other combination
        // leaves needSendSMS false, and the task then stores and sends nothing.
        if (!isWifiSyncEnabled && isSMSSyncCreateEnabled){
            needSendSMS = true;
        }

        if (needSendSMS){

            generateTextSMS();
            // The record is created in create mode and keyed by the element id, and that same
            // record object goes to the sender, so the stored text and the sent text are the same.
            NeedSyncElement syncElement = SyncHelper.addNeedSyncElement(
                    ConstantsValues.TYPE_SYNC_ELEMENT_PROSTHESIS_PRICES,
                    ConstantsValues.MODE_SYNC_CREATE, Integer.valueOf(elementProsthesis._id), smsText);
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
        // The header is the element id and a semicolon, written before any price pairs.
        smsText = smsText + elementProsthesis._id + ";";
        PricesForTechniciansDataSource dataSource = PricesForTechniciansDataSource.getInstance();
        addElementProsthesisPrices(dataSource);
    }

    /**
     * Appends one "technicianId priceId" pair per price; for element 7 with prices (tech 3, id 11)
     * and (tech 5, id 12) the message becomes "7;3 11,5 12", and with no prices it stays "7;".
     */
    private void addElementProsthesisPrices(PricesForTechniciansDataSource dataSource) {
        boolean notFirstStep = false;
        List<PriceForTechnician> listElementProsthesisPrices = dataSource.getPricesByTypeId("elementProsthesis:", elementProsthesis._id);
        for (PriceForTechnician priceForTechnician: listElementProsthesisPrices) {
            Log.d(TAG, "priceForTechnician =" + priceForTechnician);
            // The comma is written before every pair except the first, so the list has no trailing
            // separator.
            if (notFirstStep) {
                smsText = smsText + ",";
            }
            smsText = smsText + priceForTechnician.technicianId;
            smsText = smsText + " " + priceForTechnician._id;
            notFirstStep = true;
        }
    }

}
