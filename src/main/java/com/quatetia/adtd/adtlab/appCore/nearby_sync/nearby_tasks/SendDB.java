/*
 * Sends the whole local database file to a nearby peer. sendDB first clears the need-sync markers.
 * It then sends a small SyncElement naming the file payload's id and a database path, and after
 * that the file payload itself, so the receiver can match the file to that name. The first
 * successful send triggers the end-of-elements signal once. A failure tells SendDBActivity that no
 * paired device was found and tears the connection down through onDestroy.
 */
package com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks;

import android.os.Handler;
import android.util.Log;

import com.google.android.gms.nearby.connection.Payload;
import com.quatetia.adtd.adtlab.activity.synchronization.send_db.SendDBActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.NeedSyncElsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbySyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.ParcelableUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class SendDB extends NearbySyncTask {

    public final static String TAG = "WIFI ADD DETAIL";
    /**
     * Guards the end signal so that only the first success callback sends it.
     */
    private boolean needSendSignalEndConnection = true;

    public SendDB(ADTD_Activity activity, Handler handler) {
        super(activity, handler);
        typeSync = ConstantsValues.TYPE_SYNC_FULL_DB;
    }

    @Override
    public void jobAfterSuccessSending() {
        if (needSendSignalEndConnection) {
            needSendSignalEndConnection = false;
            sendSignalAllElementsDelivered();
        }
    }

    @Override
    public void jobAfterFailedSending(boolean needSendSMS) {
        if (activity != null) {
            // The owning activity must be a SendDBActivity; any other ADTD_Activity here throws
            // ClassCastException.
            SendDBActivity activity = (SendDBActivity) this.activity;
            activity.onPairedDeviceNotFound();
        }
        // Need to finish connection and stop discover, advertise
        onDestroy();
    }

    @Override
    protected void sendDB() {
        try {
            // This runs before the file payload is built, so the rows in the database being sent
            // already carry needSync = 0.
            clearNeedSyncElements();
            File dataBase = ADTD_Application.getContext().getDatabasePath("ADTDLocal.db");
            final Payload payload = Payload.fromFile(dataBase);
            Log.e(TAG, "PAYLOAD ID =" + payload.getId() + "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            // Message format is "<payloadId>:<path>"; for example, id 42 with path p gives "42:p".
            String payloadDBNameMessage = payload.getId() + ":" +  NearbySyncHelper.getDbPath();
            SyncElement element = new SyncElement(1, ConstantsValues.TYPE_SYNC_FILE_NAME, null, payloadDBNameMessage);
            Payload payloadFileName = Payload.fromBytes(ParcelableUtil.toByteArray(element));
            Log.e(TAG, "SEND DB NAME fileNamePayload ID =" + payloadFileName.getId());
            // The name element goes out before the file so the peer has the id-to-path pairing
            // when the file payload arrives.
            nearbyConnection.send(payloadFileName);
            Log.e(TAG, "SEND PAYLOAD !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!111");
            nearbyConnection.send(payload);
        } catch (FileNotFoundException e) {
            onDestroy();
            e.printStackTrace();
        } catch (NullPointerException ex) {
            onDestroy();
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        finishConnection();
        SharedPreferenceHelper.setNearbySyncRunning(context, false);
    }

    /**
     * Deletes every stored need-sync element. On a non-main device, it copies active orders from
     * the temporary confirmation table into details with needSync cleared. It then clears needSync
     * on every detail still marked. On the main device the first list stays empty, so only the
     * second loop runs.
     */
    private void clearNeedSyncElements(){
        NeedSyncElsDataSource needSyncElsDS = NeedSyncElsDataSource.getInstance();
        needSyncElsDS.deleteNeedSyncElements();
        DetailsDataSource dtlsDS = DetailsDataSource.getInstance();
        ArrayList<Detail> listNeedSyncDetails = new ArrayList<Detail>();
        if (!isMainDevice) {
            TempDetailsForConfirmingDataSource tempDtlsDS =  TempDetailsForConfirmingDataSource.getInstance();
            listNeedSyncDetails = tempDtlsDS.getActiveOrders();
        }
        for(Detail dtl: listNeedSyncDetails){
            Log.d(TAG, "listNeedSyncDetails detail =" + dtl);
            dtl.needSync = 0;
            // The videos field is overwritten with the literal "videos" in both loops before each
            // row is saved.
            dtl.videos = "videos";
            dtlsDS.createOrderWithUpdateCache(dtl);
        }
        // The list is re-read after the first loop, so orders written there with needSync 0 are
        // not included here.
        listNeedSyncDetails = dtlsDS.getNeedSyncOrders();
        for(Detail dtl: listNeedSyncDetails){
            Log.d(TAG, "listNeedSyncDetails detail =" + dtl);
            dtl.needSync = 0;
            dtl.videos = "videos";
            dtlsDS.updateDetail(dtl, false);
        }
    }
}
