/*
 * Creates technician price records for one prosthesis element from an SMS body shaped like
 * "elementId;techId priceId,techId priceId". Each technician/price pair becomes a
 * PriceForTechnician. Its amount is 20% of the element's stored price, and it is inserted through
 * the technicians' price data source. Parsing and inserts run in doInBackground. onPostExecute
 * then finishes the broadcast's pending result, so the receiver is released only after the
 * inserts.
 */
package com.quatetia.adtd.adtlab.appCore.receivers.sms.model.prices;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;

public class ElementProsthesisPricesSync extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "ElProsthesisPricesSync";
    private BroadcastReceiver.PendingResult pendingResult;
    private String smsBody;
    private String[] partsSMS;
    /**
     * Set from the first SMS segment in doInBackground before addPricesForElementProsthesis runs,
     * because the helper reads it on every pair.
     */
    private String elementProsthesisId;

    public ElementProsthesisPricesSync(BroadcastReceiver.PendingResult pendingResult, String smsBody) {
        this.pendingResult = pendingResult;
        this.smsBody = smsBody;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "doInBackground");
        partsSMS = smsBody.split(";");

        elementProsthesisId = partsSMS[0];
        // A body holding only the element id adds no prices; any segment after the second
        // semicolon is ignored.
        if (partsSMS.length > 1) addPricesForElementProsthesis(partsSMS[1]);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        pendingResult.finish();
    }

    private void addPricesForElementProsthesis(String criterion){
        String [] partsMessage = criterion.split(",");
        PricesForTechniciansDataSource pricesDataSource = PricesForTechniciansDataSource.getInstance();
        ElementsProsthesisDataSource elProsthesisDataSource = ElementsProsthesisDataSource.getInstance();

        String technicianId, priceId;
        for (int i = 0; i < partsMessage.length; i++) {
            // Within a pair the first space-separated token is the technician id and the second
            // the price record id, e.g. "7 103" gives technician 7 and price 103; a pair without a
            // second token throws ArrayIndexOutOfBoundsException.
            String [] partsCriterion = partsMessage[i].split(" ");
            technicianId = partsCriterion[0];
            priceId = partsCriterion[1];
            ElementProsthesis elementProsthesis = elProsthesisDataSource.getElementProsthesisById(elementProsthesisId);
            Log.d(TAG, "elementProsthesis= " + elementProsthesis);
            // The amount is the element price times 0.2, e.g. 250.0 gives 50.0; the reference
            // string joins "elementProsthesis:" with the element id from the SMS.
            PriceForTechnician price = new PriceForTechnician(priceId, technicianId, "elementProsthesis:" + elementProsthesisId,
                                                                elementProsthesis.price*0.2, 0);
            pricesDataSource.insert(price);
        }
    }
}
