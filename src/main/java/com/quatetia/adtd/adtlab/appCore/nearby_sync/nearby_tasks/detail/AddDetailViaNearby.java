/*
 * Sends a new detail to a nearby peer and stores it locally, choosing its id by device role. For
 * the basic element, getMessageBytes takes the id received from the peer, or on the main device
 * the stored last id plus one, and parcels the detail with it. After a successful send the detail
 * is stored once with needSync 0. After a failed send, only for the basic element, it is stored
 * with needSync 1, which on a non-main device becomes a temporary detail awaiting confirmation
 * instead.
 */
package com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.detail;

import android.os.Handler;
import android.util.Log;

import com.quatetia.adtd.adtlab.activity.details.detail_utils.AddTempDetailForConfirmingTask;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.NearbySyncTask;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncElement;

public class AddDetailViaNearby extends NearbySyncTask {
    public static final String TAG = "WIFI ADD DETAIL";
    private Detail detail;
    /**
     * Set after the first creation so that a repeated success callback neither inserts the same
     * detail twice nor bumps the ratings again.
     */
    private boolean isDetailCreated;

    public AddDetailViaNearby(Detail detail, ADTD_Activity activity, Handler handler) {
        super(activity, handler);
        isDetailCreated = false;
        this.detail = detail;
        typeSync = ConstantsValues.TYPE_SYNC_CREATE_DETAIL;
    }

    /**
     * Unlike the failure path, this creates the detail without checking isBasicElement.
     */
    @Override
    public void jobAfterSuccessSending(){
        if (!isDetailCreated) {
            createDetail(0);
            isDetailCreated = true;
        }
        super.jobAfterSuccessSending();
    }

    @Override
    public void jobAfterFailedSending(boolean needSendSms) {
        if(isBasicElement){
            createDetail(1);
        }
        super.jobAfterFailedSending(needSendSms);
    }

    /**
     * needSync is 0 after success and 1 after failure. A non-main device with needSync set only
     * starts AddTempDetailForConfirmingTask; every other case inserts the detail. On the main
     * device the id comes from the stored last id: if that is 41, _id becomes "42",
     * combinedDetailId 42, and 42 is saved back so the next one gets 43. Elsewhere the current _id
     * is kept and must parse as an integer.
     */
    public void createDetail(int needSync) {
        Log.d(TAG,"createOrderWithUpdateCache Detail ID = "+ detail._id);
        boolean isMainDevice = SharedPreferenceHelper.isMainDevice(context);
        if ((needSync != 0) && (!isMainDevice)) {
            // создать временный заказ
            new AddTempDetailForConfirmingTask(activity, detail, false).execute();
        } else {
            if (isMainDevice) {
                detail._id = String.valueOf(SharedPreferenceHelper.getLastDetailIdForSync(context) + 1);
            }
            DoctorsDataSource.getInstance().setPlus1Rating(detail.doctor, false);
            TechniciansDataSource.getInstance().setPlus1Rating(detail.technician, false);
            DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
            detail.combinedDetailId = Integer.valueOf(detail._id);
            detailsDataSource.insertDetailSync(detail, needSync);
            detailsDataSource.addImages(detail._id);
            detailsDataSource.addRecords(detail._id);
            addMediaNeedSyncEls(detail._id);
            // The last id is saved only after the row, images, records and media need-sync entries
            // are added, and ADTD_Application.update() runs last so the refresh works on the
            // stored detail.
            Log.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!SetLastDetailIdForSync =" + detail._id);
            SharedPreferenceHelper.setLastDetailIdForSync(context, Integer.valueOf(detail._id));
            ADTD_Application.update();
        }
    }

    @Override
    public byte[] getMessageBytes(String receivedDetailId) {
        Log.d(TAG,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!getMessageBytes");
        Log.d(TAG,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!receivedDetailId ="+receivedDetailId);

        if(isBasicElement){
            receivedDetId = Integer.valueOf(receivedDetailId);
            if(isMainDevice) {
                receivedDetId = SharedPreferenceHelper.getLastDetailIdForSync(context) + 1;
            }
            SyncElement syncElement = new SyncElement(-1, ConstantsValues.TYPE_SYNC_CREATE_DETAIL, detail, null);
            return syncHelper.getCreateDetailMessageBytes(syncElement, String.valueOf(receivedDetId));
        } else {
            return super.getMessageBytes(receivedDetailId);
        }
    }

}
