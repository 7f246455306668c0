/*
 * Runs in the background to save a new detail and then announce it by SMS as a create-detail sync.
 * On the main device it stores the detail in the main details store. On any other device it goes
 * through AddTempDetailHelper instead. In both cases the saved copy is sent through GSMSyncHelper.
 * Afterwards the UI thread refreshes the application and closes the calling activity.
 */
package com.quatetia.adtd.adtlab.appCore.gsm_sync;

import android.os.AsyncTask;

import com.quatetia.adtd.adtlab.activity.details.detail_utils.AddTempDetailHelper;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

public class AddDetailGSMSync extends AsyncTask<Void, Void, Detail> {
    ADTD_Activity activity;
    private Detail detail;

    public static final String TAG = "AddTempDetailForConfirmingTask";

    public AddDetailGSMSync(ADTD_Activity activity, Detail detail) {
        this.activity = activity;
        this.detail = detail;
    }

    @Override
    protected Detail doInBackground(Void... params) {
        Log.d(TAG, "AddTempDetailForConfirmingTask");
        // Device role and admin flag are read from shared preferences on the background thread at
        // run time, not when the task is built.
        final boolean mainDevice = SharedPreferenceHelper.isMainDevice(ADTD_Application.getContext());
        Detail tmpDetail;
        if (mainDevice) {
            tmpDetail = createDetail();
        } else {
            tmpDetail = AddTempDetailHelper.addTempDetail(detail);
        }

        final boolean isAdmin = SharedPreferenceHelper.isAdmin(ADTD_Application.getContext());
        GSMSyncHelper gsmSyncHelper = new GSMSyncHelper(isAdmin);
        // The saved copy, not the original argument, is sent, so the SMS carries whatever the
        // store assigned, such as its id.
        gsmSyncHelper.sendCreateDetailSMS(tmpDetail, ConstantsValues.TYPE_SYNC_CREATE_DETAIL, "");

        return tmpDetail;
    }

    @Override
    protected void onPostExecute(Detail tmpDetail) {
        super.onPostExecute(tmpDetail);
        // Runs on the UI thread after the save and SMS, so the refresh sees the new detail; finish
        // is skipped when no activity was given.
        ADTD_Application.update();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Adds one rating point each to the detail's doctor and technician, then stores the detail
     * marked for sync.
     */
    private Detail createDetail() {
        Log.d(TAG, "createOrderWithUpdateCache Detail ID = " + detail._id);
        DoctorsDataSource doctorsDataSource = DoctorsDataSource.getInstance();
        doctorsDataSource.setPlus1Rating(detail.doctor, false);
        TechniciansDataSource technicianDataSource = TechniciansDataSource.getInstance();
        technicianDataSource.setPlus1Rating(detail.technician, false);

        DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
        // A new detail starts as its own combined group: combinedDetailId is set to its own _id,
        // which must parse as an integer or Integer.valueOf throws NumberFormatException.
        detail.combinedDetailId = Integer.valueOf(detail._id);
        detail.needSync = 1;
        Detail tmpDetail = detailsDataSource.createOrderWithUpdateCache(detail);
        // Records the id returned by the store, which is taken as the newest detail awaiting sync.
        SharedPreferenceHelper.setLastDetailIdForSync(ADTD_Application.getContext(), Integer.valueOf(tmpDetail._id));
        return tmpDetail;
    }
}
