/*
 * Applies a combine-details sync message by parsing its ids and passing them to
 * CombineDetailsHelper.combineDetails. Built with a PendingResult, onPostExecute refreshes the
 * application and finishes the broadcast; the plain constructor does neither.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;

public class SyncCombineTask extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "SyncCombineTask";
    private String messageBody;
    private BroadcastReceiver.PendingResult pendingResult;

    public SyncCombineTask(String messageBody) {
        this.messageBody = messageBody;
        Log.d(TAG, "SyncCombineTask");

    }

    public SyncCombineTask(BroadcastReceiver.PendingResult pendingResult, String messageBody) {
        this.messageBody = messageBody;
        this.pendingResult = pendingResult;
        Log.d(TAG, "SyncCombineTask");
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String[] partsMessage = messageBody.split(";");
        // The first id is both the combined id and the first element of the id array, because the
        // loop starts at index 0. Example: "5;7;9" gives combinedId 5 and ids [5, 7, 9]. Any
        // non-integer part throws NumberFormatException.
        int combinedId = Integer.valueOf(partsMessage[0]);
        int[] detailsIdsArray = new int[partsMessage.length];
        for (int i = 0; i < partsMessage.length; i++) {
            detailsIdsArray[i] = Integer.valueOf(partsMessage[i]);
        }
        CombineDetailsHelper.combineDetails(combinedId, detailsIdsArray);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (pendingResult != null) {
            ADTD_Application.update();
            pendingResult.finish();//for sync task
        }
    }
}
