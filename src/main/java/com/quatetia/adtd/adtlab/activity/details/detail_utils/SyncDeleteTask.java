/*
 * Hides and deletes the details listed in a delete sync message. The part before the first ';' is
 * skipped, and each later part is treated as a detail id, loaded, marked invisible and passed to
 * DeleteDetailHelper. Unlike the other sync tasks, the application refresh and the broadcast
 * finish run at the end of doInBackground, on the worker thread, not in onPostExecute.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

public class SyncDeleteTask extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "SyncDeleteTask";
    private String messageBody;
    private BroadcastReceiver.PendingResult pendingResult;

    public SyncDeleteTask(String messageBody) {
        this.messageBody = messageBody;
        Log.d(TAG, "SyncDeleteTask");
    }

    public SyncDeleteTask(BroadcastReceiver.PendingResult pendingResult, String messageBody) {
        this.pendingResult = pendingResult;
        this.messageBody = messageBody;
        Log.d(TAG, "SyncDeleteTask");

    }

    @Override
    protected Void doInBackground(Void... voids) {
        Log.d(TAG, "SyncDeleteTask messageBody =" + messageBody);
        try {
            // Example: "x;3;4" deletes ids "3" and "4". With no ';' at all, indexOf returns -1, so
            // substring(0) keeps the whole body and splits it as ids.
            String[] detailsIds = messageBody.substring(messageBody.indexOf(";") + 1).split(";");
            DetailsDataSource dataSource = DetailsDataSource.getInstance();
            for (String id : detailsIds) {
                // Each id has its own try, so a missing or failing detail is logged and the loop
                // moves on to the next id.
                try {
                    Detail detail = dataSource.getDetailById(id);
                    detail.visible = 0;
                    new DeleteDetailHelper().deleteDetail(detail);
                } catch (Exception e) {
                    Log.d(TAG, "error Delete Detail id=" + id + " " + e);
                }
            }
        } catch (Exception e) {
            // The outer catch covers failures before the loop, such as a null body, and the
            // refresh below still runs.
            Log.d(TAG, "error Delete Detail" + e);
        }

        // Reached after every id has been tried, whether or not any delete failed.
        if (pendingResult != null) {
            ADTD_Application.update();
            pendingResult.finish();//for sync task
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
