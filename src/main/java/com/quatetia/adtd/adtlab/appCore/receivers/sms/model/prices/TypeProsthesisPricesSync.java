/*
 * Creates technician price records for one prosthesis type from an SMS body "typeId;techId
 * priceId,techId priceId". Each pair gives a PriceForTechnician that references "typeProsthesis:"
 * plus the type id, with an amount of 20% of the type's stored price. It is inserted via the
 * technicians' price data source in the background, and onPostExecute finishes the pending
 * broadcast result.
 */
package com.quatetia.adtd.adtlab.appCore.receivers.sms.model.prices;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

public class TypeProsthesisPricesSync extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "TypeProsthesisSync";
    private BroadcastReceiver.PendingResult pendingResult;
    private String smsBody;
    private String [] partsSMS;
    /**
     * Taken from the first segment before addPricesForTypeProsthesis runs, since every pair in the
     * helper refers to it.
     */
    private String typeProsthesisId;

    public TypeProsthesisPricesSync(BroadcastReceiver.PendingResult pendingResult, String smsBody) {
        this.pendingResult = pendingResult;
        this.smsBody = smsBody;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "doInBackground");
        partsSMS = smsBody.split(";");

        typeProsthesisId = partsSMS[0];
        // With no second segment nothing is added; further segments are ignored.
        if (partsSMS.length > 1) addPricesForTypeProsthesis(partsSMS[1]);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        pendingResult.finish();
    }
    private void addPricesForTypeProsthesis(String criterion){
        // Commas separate pairs, e.g. "4 210,6 211" gives technician 4 with price id 210 and
        // technician 6 with 211.
        String [] partsMessage = criterion.split(",");
        PricesForTechniciansDataSource pricesDataSource = PricesForTechniciansDataSource.getInstance();
        TypesProsthesisDataSource typesProsthesisDS = TypesProsthesisDataSource.getInstance();

        String technicianId, priceId;
        for (int i = 0; i < partsMessage.length; i++) {
            String [] partsCriterion = partsMessage[i].split(" ");
            technicianId = partsCriterion[0];
            // A pair without a space-separated second token throws ArrayIndexOutOfBoundsException
            // here.
            priceId = partsCriterion[1];
            TypeProsthesis typeProsthesis = typesProsthesisDS.getTypeProsthesisById(typeProsthesisId);
            Log.d(TAG, "typeProsthesis= " + typeProsthesis);
            // The amount is the type price times 0.2, e.g. 300.0 gives 60.0.
            PriceForTechnician price = new PriceForTechnician(priceId, technicianId, "typeProsthesis:" + typeProsthesisId,
                                                                typeProsthesis.price*0.2, 0);
            pricesDataSource.insert(price);
        }
    }
}
