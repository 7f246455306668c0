/*
 * Saves an edited prosthesis type to the database in the background, queues the saved record for
 * sync, and then lets the calling screen react. The data source returns the updated object, and
 * that object's _id and message content, not the input's, go into the sync record. Sync is pushed
 * either by a broadcast to the nearby service or by SMS; if neither is enabled, only the database
 * update happens. onPostExecute picks a follow-up by the activity's concrete type.
 */
package com.quatetia.adtd.adtlab.appCore.utils.working_actions;

import android.content.Intent;
import android.os.AsyncTask;

import com.quatetia.adtd.adtlab.activity.details.DetailAddActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailEditActivity;
import com.quatetia.adtd.adtlab.activity.typeProsthesis.TypeProsthesisDetailsActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncSender;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator;

import java.lang.ref.WeakReference;

/**
 *  Background task for updated {@link TypeProsthesis} to DB and sync.
 *
 */
public class UpdateTypeProsthesisTask extends AsyncTask<Void, Void, Void> {

    private final WeakReference<ADTD_Activity> activityRef;
    /**
     * The edited values to write; the task only passes this to the data source and reads the
     * returned object afterwards.
     */
    private TypeProsthesis typeProsthesis;

    public UpdateTypeProsthesisTask(ADTD_Activity activity, TypeProsthesis tp) {
        typeProsthesis = tp;
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
        TypeProsthesis newTypeProsthesis = typesProsthesisDataSource.updateTypeProsthesis(
                typeProsthesis);
        //check if sms/nearby is enabled
        boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
        boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());
        //generating needed info
        if (isWifiSyncEnabled || isSMSSyncCreateEnabled) {
            //add to needed sync list
            String typeProsthesisStr = SyncMessageGenerator.getTypeProsthesisMessage(newTypeProsthesis);
            NeedSyncElement syncElement = SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_TYPE_PROSTHESIS,
                    ConstantsValues.MODE_SYNC_CREATE,
                    Integer.valueOf(newTypeProsthesis._id), typeProsthesisStr);
            // Unlike the combine and decompose tasks, the nearby path here sends a broadcast
            // carrying NEED_SYNC instead of setting the application flag and refreshing. SMS is
            // used only when nearby sync is off.
            if (isWifiSyncEnabled) {
                //send broadcast to service cause it have to do sync action
                Intent syncIntent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
                syncIntent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC);
                ADTD_Application.getContext().sendBroadcast(syncIntent);
            } else {
                //otherwise send sync sms
                GSMSyncSender syncSender = new GSMSyncSender(syncElement);
                syncSender.sendSyncSMS(false);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The details screen closes, while the add and edit screens are notified through
        // onTypeProsthesisUpdated(); any other activity type gets no callback. A
        // NullPointerException raised here is printed instead of crashing the UI thread.
        try {
            if (activityRef.get() != null) {
                if (activityRef.get() instanceof TypeProsthesisDetailsActivity) {
                    activityRef.get().finish();
                } else if (activityRef.get() instanceof DetailAddActivity) {
                    ((DetailAddActivity) activityRef.get()).onTypeProsthesisUpdated();
                } else if (activityRef.get() instanceof DetailEditActivity) {
                    ((DetailEditActivity) activityRef.get()).onTypeProsthesisUpdated();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
