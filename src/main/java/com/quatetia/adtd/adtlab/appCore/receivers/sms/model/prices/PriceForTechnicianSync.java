/*
 * Stores one technician price from an SMS body "priceId;technicianId;elementId;newPrice". The
 * record with that id is loaded and overwritten field by field from the message, with needSync set
 * to 0. It is then passed to insert on the technicians' price data source in the background.
 * onPostExecute finishes the broadcast's pending result afterwards.
 */
package com.quatetia.adtd.adtlab.appCore.receivers.sms.model.prices;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;

public class PriceForTechnicianSync extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "PriceForTechnicianSync";
    private BroadcastReceiver.PendingResult pendingResult;
    private String smsBody;
    private String[] partsSMS;
    private PriceForTechnician price;

    public PriceForTechnicianSync(BroadcastReceiver.PendingResult pendingResult, String smsBody) {
        this.pendingResult = pendingResult;
        this.smsBody = smsBody;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "doInBackground");
        partsSMS = smsBody.split(";");
        PricesForTechniciansDataSource pricesDataSource = PricesForTechniciansDataSource.getInstance();
        // fillReceivedParams mutates this object, so the lookup must precede it; fewer than four
        // semicolon fields makes the indexing there throw.
        price = pricesDataSource.getPriceById(partsSMS[0]);
        fillReceivedParams();
        pricesDataSource.insert(price);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        pendingResult.finish();
    }

    private void fillReceivedParams(){
        price._id = partsSMS[0];
        price.technicianId = partsSMS[1];
        price.elementId = partsSMS[2];
        // For example "5;7;12;80" sets id 5, technician 7, element 12 and newPrice 80.0; a
        // non-numeric fourth field throws NumberFormatException.
        price.newPrice = Double.valueOf(partsSMS[3]);
        price.needSync = 0;
    }
}
