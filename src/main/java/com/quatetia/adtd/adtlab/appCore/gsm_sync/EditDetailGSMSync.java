/*
 * Saves an edited detail in the background and announces it by SMS as an edit-detail sync. It
 * marks the detail as needing sync, updates it through UpdateDetailHelper, and sends the result
 * through GSMSyncHelper. Back on the UI thread it refreshes the application and returns the
 * updated detail to the calling activity as its result before closing it.
 */
package com.quatetia.adtd.adtlab.appCore.gsm_sync;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.quatetia.adtd.adtlab.activity.details.detail_utils.UpdateDetailHelper;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

public class EditDetailGSMSync extends AsyncTask<Void, Void, Detail> {
    ADTD_Activity activity;
    private Detail detail;

    public static final String TAG = "AddTempDetailForConfirmingTask";

    public EditDetailGSMSync(ADTD_Activity activity, Detail detail) {
        this.activity = activity;
        this.detail = detail;
    }

    @Override
    protected Detail doInBackground(Void... params) {
        Log.d(TAG, "AddTempDetailForConfirmingTask");
        SharedPreferenceHelper.isMainDevice(ADTD_Application.getContext());
        Detail tmpDetail;

        // The flag is set before the update so that the stored copy is already marked as needing
        // sync.
        detail.needSync = 1;
        tmpDetail = UpdateDetailHelper.updateDetail(detail, false);

        // The admin flag is read using the activity as context, so this step needs a non-null
        // activity.
        final boolean isAdmin = SharedPreferenceHelper.isAdmin(activity);
        GSMSyncHelper gsmSyncHelper = new GSMSyncHelper(isAdmin);
        gsmSyncHelper.sendCreateDetailSMS(tmpDetail, ConstantsValues.TYPE_SYNC_EDIT_DETAIL, "");

        return tmpDetail;
    }

    @Override
    protected void onPostExecute(Detail tmpDetail) {
        super.onPostExecute(tmpDetail);
        ADTD_Application.update();
        Intent answerIntent = new Intent();
        // The updated detail goes back under the extra key "detail_data"; putExtra accepts it
        // because Detail is Serializable or Parcelable.
        answerIntent.putExtra("detail_data", tmpDetail);
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, answerIntent);
            activity.finish();
        }
    }
}
