/*
 * Saves a detail as a temporary one awaiting confirmation on a background thread and can also
 * report it by SMS. Afterwards, on the main thread, it refreshes the application and closes the
 * given activity.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils;

import android.os.AsyncTask;

import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

public class AddTempDetailForConfirmingTask extends AsyncTask<Void, Void, Detail> {

    public static final String TAG = "AddTempDetailForConfirmingTask";

    ADTD_Activity activity;
    private Detail detail;
    private boolean needSendSMS;

    public AddTempDetailForConfirmingTask(ADTD_Activity newActivity, Detail detail, boolean needSendSMS) {
        this.activity = newActivity;
        this.detail = detail;
        this.needSendSMS = needSendSMS;
    }

    @Override
    protected Detail doInBackground(Void... params) {
        Log.d(TAG, "AddTempDetailForConfirmingTask");
        Detail tempDetail = AddTempDetailHelper.addTempDetail(detail);
        if (needSendSMS)
        {
            // The admin flag from preferences sets up the SMS helper. The message describes the
            // saved copy returned by the helper, not the input detail.
            boolean isAdmin = SharedPreferenceHelper.isAdmin(activity);
            GSMSyncHelper gsmSyncHelper = new GSMSyncHelper(isAdmin);
            gsmSyncHelper.sendCreateDetailSMS(tempDetail, ConstantsValues.TYPE_SYNC_CREATE_DETAIL, "");
        }

        return tempDetail;
    }

    @Override
    protected void onPostExecute(Detail newDetail) {
        super.onPostExecute(newDetail);
        // The refresh runs before the activity is closed, and closing is skipped when no activity
        // was given.
        ADTD_Application.update();
        if (activity != null){
            activity.finish();
        }
    }
}
