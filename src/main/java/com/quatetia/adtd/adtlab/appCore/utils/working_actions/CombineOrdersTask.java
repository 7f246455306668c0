/*
 * Merges several selected details into one on a background thread, then records the change for
 * sync and refreshes app state. The caller passes one String array of detail IDs to execute().
 * doInBackground parses and sorts them, picks the largest as the surviving ID, and calls the
 * combine helper before building a sync message from the same ID set. Two preference flags read
 * inside the task choose how the change is synced, and the optional delegate is notified on the UI
 * thread when the work ends.
 */
package com.quatetia.adtd.adtlab.appCore.utils.working_actions;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.quatetia.adtd.adtlab.activity.details.detail_utils.CombineDetailsHelper;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncSender;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Background task for combining items at details list (merging in 1 order)
 * Task:<br/>
 * 1) combine the details under the largest ID of the list.<br/>
 *
 * 2) send this changes to sync.<br/>
 *
 *
 */
public class CombineOrdersTask extends AsyncTask<String[], Void, Void> {
    public static final String TAG = "CombinationTask";

    /**
     * Optional listener, set before execute(). Its processFinish() runs in onPostExecute, after
     * all database and sync work in doInBackground has returned; if it is null, nothing is
     * notified.
     */
    public AsyncActionResponse delegate = null;

    /**
     * Held weakly so a pending task does not keep a destroyed activity in memory; onPreExecute
     * reads its progress bar.
     */
    private final WeakReference<ADTD_Activity> activityRef;

    public CombineOrdersTask(ADTD_Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d(TAG, "onPreExecute ");
        //show progress bar
        if (activityRef.get().progressBar != null) {
            activityRef.get().progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Void doInBackground(String[]... listDetailId) {
        //get list ID
        String[] listSelectedDetailsId = listDetailId[0];
        // Parsing to int makes the sort numeric: for {"12", "5", "30"} the sorted array is {5, 12,
        // 30} and the combined ID is 30, whereas sorting the strings would put "5" last. A
        // non-numeric ID throws NumberFormatException, and an empty array has no last element, so
        // at least one ID is required.
        int[] detailsIdsArray = new int[listSelectedDetailsId.length];
        for (int i = 0; i < listSelectedDetailsId.length; i++) {
            detailsIdsArray[i] = Integer.valueOf(listSelectedDetailsId[i]);
        }
        Arrays.sort(detailsIdsArray);
        int combinedId = detailsIdsArray[detailsIdsArray.length - 1];
        //combine details
        boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
        boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());
        Log.d(TAG, "isNearbySyncEnabled = " + isWifiSyncEnabled + " isSMSSyncEnabled = " + isSMSSyncCreateEnabled);
        CombineDetailsHelper.combineDetails(combinedId, detailsIdsArray);
        //generating needed info
        if (isWifiSyncEnabled || isSMSSyncCreateEnabled) {
            //add to needed sync list
            String combineMessage = SyncMessageGenerator.getCombineDetailsMessage(combinedId, detailsIdsArray);
            NeedSyncElement syncElement =
                    SyncHelper.addNeedSyncElement(
                            ConstantsValues.TYPE_SYNC_COMBINE, ConstantsValues.MODE_SYNC_EDIT,
                            combinedId, combineMessage);

            // When both flags are on, nearby sync takes precedence and no SMS is sent; the SMS
            // path is used only when SMS sync alone is enabled.
            if (isWifiSyncEnabled) {
                //mark that sync is possible and update
                ADTD_Application.haveSyncPossibility = true;
                ADTD_Application.update();
            } else {
                //otherwise send sync sms
                GSMSyncSender syncSender = new GSMSyncSender(syncElement);
                syncSender.sendSyncSMS(true);
            }
        } else {
            // With neither sync option enabled, nothing is queued and only the application refresh
            // runs.
            ADTD_Application.update();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (delegate != null) {
            delegate.processFinish();
        }
    }


}
