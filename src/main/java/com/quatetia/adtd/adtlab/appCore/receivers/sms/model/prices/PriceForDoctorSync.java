/*
 * Updates one doctor price record from an SMS body "priceId;doctorId;elementId;newPrice". The
 * existing record is loaded by the first field and overwritten from all four fields with needSync
 * set to 0. It is then written back with replace on the background thread, and onPostExecute
 * finishes the pending broadcast result.
 */
package com.quatetia.adtd.adtlab.appCore.receivers.sms.model.prices;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Price;

public class PriceForDoctorSync extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "PriceForDoctorSync";
    private BroadcastReceiver.PendingResult pendingResult;
    private String smsBody;
    private String[] partsSMS;
    private Price price;

    public PriceForDoctorSync(BroadcastReceiver.PendingResult pendingResult, String smsBody) {
        this.pendingResult = pendingResult;
        this.smsBody = smsBody;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "doInBackground");
        partsSMS = smsBody.split(";");
        PricesDataSource pricesDataSource = PricesDataSource.getInstance();
        // fillReceivedParams writes into this loaded object, so the lookup must come first; the
        // body needs at least four fields or indexing throws.
        price = pricesDataSource.getPriceById(partsSMS[0]);
        fillReceivedParams();
        pricesDataSource.replace(price);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        pendingResult.finish();
    }

    private void fillReceivedParams(){
        price._id = partsSMS[0];
        price.doctorId = partsSMS[1];
        price.elementId = partsSMS[2];
        // For example "5;2;9;120.5" sets newPrice to 120.5; a non-numeric fourth field throws
        // NumberFormatException.
        price.newPrice = Double.valueOf(partsSMS[3]);
        price.needSync = 0;
    }
}
