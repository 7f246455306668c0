/*
 * Creates technician price records for one rise element from an SMS body "riseElementId;techId
 * priceId,techId priceId". Each pair produces a PriceForTechnician that references "riseElements:"
 * plus the id. Its amount comes from the element's percent, and it is inserted via the
 * technicians' price data source. The work runs in doInBackground, and onPostExecute finishes the
 * pending broadcast result afterwards.
 */
package com.quatetia.adtd.adtlab.appCore.receivers.sms.model.prices;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;

public class RiseElementPricesSync extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "RiseElementPricesSync";
    private BroadcastReceiver.PendingResult pendingResult;
    private String smsBody;
    private String [] partsSMS;
    /**
     * Parsed from the first segment in doInBackground; addPricesForRiseElement reads it for every
     * pair, so it must be set before that call.
     */
    private String riseElementId;

    public RiseElementPricesSync(BroadcastReceiver.PendingResult pendingResult, String smsBody) {
        this.pendingResult = pendingResult;
        this.smsBody = smsBody;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "doInBackground");
        partsSMS = smsBody.split(";");

        riseElementId = partsSMS[0];
        // A body with only the id adds nothing; segments beyond the second are ignored.
        if (partsSMS.length > 1) addPricesForRiseElement(partsSMS[1]);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        pendingResult.finish();
    }

    private void addPricesForRiseElement(String criterion){
        String [] partsMessage = criterion.split(",");
        PricesForTechniciansDataSource pricesDataSource = PricesForTechniciansDataSource.getInstance();
        RiseElementsDataSource riseElementsDataSource = RiseElementsDataSource.getInstance();
        String technicianId, priceId;
        for (int i = 0; i < partsMessage.length; i++) {
            // Pairs are separated by commas and their two tokens by a space, e.g. "3 40,4 41"
            // gives technician 3 with price 40 and technician 4 with price 41.
            String [] partsCriterion = partsMessage[i].split(" ");
            technicianId = partsCriterion[0];
            priceId = partsCriterion[1];
            RiseElement riseElement = riseElementsDataSource.getRiseElementById(riseElementId);
            Log.d(TAG, "riseElement= " + riseElement);
            // percent times 0.2 is truncated toward zero by intValue, e.g. percent 12 gives 2.4,
            // stored as 2, and percent 4 gives 0.8, stored as 0.
            PriceForTechnician price = new PriceForTechnician(priceId, technicianId, "riseElements:" + riseElementId,
                                                                Double.valueOf(riseElement.percent*0.2).intValue(), 0);
            pricesDataSource.insert(price);
        }
    }
}
