/*
 * Splits a combined detail back into separate details in the background, queues the change for
 * sync, then closes the hosting activity. The caller passes one String array of detail IDs; the
 * helper decomposes them and the same array feeds the sync message. Preference flags choose
 * between flagging nearby sync with an application refresh, sending an SMS, or only refreshing.
 * onPostExecute then hides the progress bar and finishes the activity.
 */
package com.quatetia.adtd.adtlab.appCore.utils.working_actions;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.quatetia.adtd.adtlab.activity.details.CombinedDetailsTabsActivity;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.CombineDetailsHelper;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncSender;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator;

import java.lang.ref.WeakReference;

/**
 *  AsyncTask for decomposing current detail to list of separate details.
 *
 *
 */
public class DecomposeOrdersTask  extends AsyncTask<String[], Void, Void> {

    public static final String TAG = "DecomposeOrdersTask";

    /**
     * Held weakly so that a task outliving its screen does not retain it; onPostExecute checks for
     * null before touching it.
     */
    private final WeakReference<CombinedDetailsTabsActivity> activityRef;

    public DecomposeOrdersTask(CombinedDetailsTabsActivity activity) {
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
        String[] detailsIdsArray = listDetailId[0];
        //send decompose list to helper
        boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
        boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());
        Log.d(TAG, "isNearbySyncEnabled = " + isWifiSyncEnabled + " isSMSSyncEnabled = " + isSMSSyncCreateEnabled);
        CombineDetailsHelper.decomposeDetails(detailsIdsArray);
        //generating needed info
        if (isWifiSyncEnabled || isSMSSyncCreateEnabled) {
            //add to needed sync list
            String decomposeMessage = SyncMessageGenerator.getDecomposedDetailsMessage(detailsIdsArray);
            // The first ID in the array, parsed as an int, is the element ID stored with the sync
            // record, so the array must be non-empty and its first entry numeric.
            NeedSyncElement syncElement =
                    SyncHelper.addNeedSyncElement(
                            ConstantsValues.TYPE_SYNC_DECOMPOSE, ConstantsValues.MODE_SYNC_EDIT,
                            Integer.valueOf(detailsIdsArray[0]), decomposeMessage);
            // Nearby sync wins when both flags are set; SMS is sent only when SMS sync is the sole
            // enabled option.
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
            ADTD_Application.update();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        if (activityRef.get() != null) {
            //hide progress bar
            if (activityRef.get().progressBar != null) {
                activityRef.get().progressBar.setVisibility(View.GONE);
            }
            Log.d(TAG, "Decompose onPostExecute ");
            // Finishing takes the user off the combined-details screen once decomposition and sync
            // queuing are done; if the activity was already collected, nothing here runs.
            activityRef.get().finish();
        }
    }
}
