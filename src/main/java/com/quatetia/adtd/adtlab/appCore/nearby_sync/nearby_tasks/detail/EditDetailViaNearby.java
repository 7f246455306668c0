/*
 * Sends an edited detail to a nearby peer and saves it locally with a sync state that depends on
 * the outcome. For the basic element, success stores needSync 0 with videos set to "videos" and
 * queues its media for sync, while failure stores needSync 1 with videos set to the detail id.
 * editDetailWithoutSync does the failure-style save without sending. finishActivityFailed clears
 * the nearby-running flag, hands the detail back to the calling activity, refreshes the
 * application and closes the activity.
 */
package com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.quatetia.adtd.adtlab.activity.details.detail_utils.UpdateDetailHelper;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.NearbySyncTask;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncElement;
import com.quatetia.adtd.adtlab.appCore.utils.ParcelableUtil;

public class EditDetailViaNearby extends NearbySyncTask {
    public static final String TAG = "WIFI EDIT DETAIL";
    private Detail detail;

    public EditDetailViaNearby(Detail detail, ADTD_Activity activity, Handler handler) {
        super(activity, handler);
        this.detail = detail;
        Log.d(TAG,"EditDetailViaNearby"+detail.toString());
        typeSync = ConstantsValues.TYPE_SYNC_EDIT_DETAIL;
    }

    @Override
    public void jobAfterSuccessSending() {
        if(isBasicElement) {
            detail.needSync = 0;
            detail.videos = "videos";
            editDetail(detail);
            addMediaNeedSyncEls(detail._id);
        }
        super.jobAfterSuccessSending();
    }

    /**
     * Only sets the result, carrying the detail under "detail_data" with RESULT_OK, and skips it
     * when the activity is null or already finishing. Closing the activity is left to the caller.
     */
    @Override
    protected void showResultActivity() {
        if ((activity != null)&&(!activity.isFinishing())) {
            Log.d("DetailDetFragment", "showResultActivity: detail = " + detail);
            Intent intent = new Intent();
            intent.putExtra("detail_data", detail);
            activity.setResult(Activity.RESULT_OK, intent);
        }
    }

    @Override
    public void jobAfterFailedSending(boolean needSendSms) {
        Log.d(TAG,"jobAfterFailedSending: ");
        if(isBasicElement) {
            detail.needSync = 1;
            detail.videos = detail._id;
            editDetail(detail);
        }
        super.jobAfterFailedSending(needSendSms);
    }

    /**
     * setResult inside showResultActivity has to run before finish for Android to deliver the
     * detail to the caller. The running flag is cleared before either step.
     */
    @Override
    protected void finishActivityFailed() {
        SharedPreferenceHelper.setNearbySyncRunning(activity, false);
        showResultActivity();
        ADTD_Application.update();
        if (activity != null)
            activity.finish();
    }

    /**
     * Saves with needSync 1 like the failure path, but with no isBasicElement check and no
     * base-class failure handling, then closes the activity directly.
     */
    public void editDetailWithoutSync(){
        detail.needSync = 1;
        detail.videos = detail._id;
        editDetail(detail);
        finishActivityFailed();
    }

    private void editDetail(Detail detail){
        UpdateDetailHelper.updateDetail(detail, false);
    }

    @Override
    public byte[] getMessageBytes() {
        Log.d(TAG, "getMessageBytes");
        if(isBasicElement){
            Log.d(TAG, "Client sent detail: " + detail);
            SyncElement syncElement = new SyncElement(-1, ConstantsValues.TYPE_SYNC_EDIT_DETAIL, detail, null);
            return ParcelableUtil.toByteArray(syncElement);
        }else {
            return super.getMessageBytes();
        }
    }

}
