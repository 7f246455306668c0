/*
 * Applies a decompose sync message by splitting its body on ';' and handing every part, unparsed,
 * to CombineDetailsHelper.decomposeDetails.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;

public class SyncDecomposeTask extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "SyncDecomposeTask";
    private BroadcastReceiver.PendingResult pendingResult;
    private String messageBody;

    public SyncDecomposeTask(String messageBody) {
        this.messageBody = messageBody;
        Log.d(TAG, "SyncDecomposeTask");

    }

    public SyncDecomposeTask(BroadcastReceiver.PendingResult pendingResult, String messageBody) {
        this.messageBody = messageBody;
        this.pendingResult = pendingResult;
        Log.d(TAG, "SyncDecomposeTask");
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Unlike the combine task, no part is converted to a number here, so the format of each
        // part is left to decomposeDetails.
        String[] partsMessage = messageBody.split(";");
        CombineDetailsHelper.decomposeDetails(partsMessage);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Only broadcast-started tasks refresh the application and release the pending broadcast.
        if (pendingResult != null) {
            ADTD_Application.update();
            pendingResult.finish();//for sync task
        }
    }
}
