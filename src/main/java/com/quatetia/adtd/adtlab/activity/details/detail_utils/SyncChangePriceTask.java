/*
 * Applies a price change from a sync message to one stored detail. The body holds the detail id
 * and the new end price, separated by ';'. With the one-argument constructor, the change is made
 * without refreshing the application. The PendingResult constructor also refreshes and releases
 * the broadcast when done.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

public class SyncChangePriceTask extends AsyncTask<Void, Void, Void> {
    private String messageBody;
    private BroadcastReceiver.PendingResult pendingResult;
    public static final String TAG = "SyncChangePriceTask";

    public SyncChangePriceTask(String messageBody) {
        this.messageBody = messageBody;
        Log.d(TAG, "SyncChangePriceTask");
    }

    public SyncChangePriceTask(BroadcastReceiver.PendingResult pendingResult, String messageBody) {
        this.messageBody = messageBody;
        this.pendingResult = pendingResult;
        Log.d(TAG, "SyncChangePriceTask");
    }


    @Override
    protected Void doInBackground(Void... voids) {
        // Example: "17;250.5" gives id "17" and end price 250.5. Parts past the second are
        // ignored, and a body without ';' or with a non-numeric price throws here.
        String[] partsMessage = messageBody.split(";");
        String detailId = partsMessage[0];
        double newPrice = Double.valueOf(partsMessage[1]);
        DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();

        Detail detail = detailsDataSource.getDetailById(detailId);
        detail.endPrice = newPrice;
        // Saved with the cache flag false, the same flag PaymentTask passes for main-store
        // details.
        detailsDataSource.updateDetail(detail, false);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // finish is called once the work is done, so the broadcast the receiver kept alive is
        // released.
        if (pendingResult != null) {
            ADTD_Application.update();
            pendingResult.finish();//for sync task
        }
    }
}
