/*
 * Resends every pending change by SMS on a background thread. It first gathers details awaiting
 * confirmation and details flagged for sync into one list, and separately the pending
 * NeedSyncElement records. Each detail is sent through GSMSyncHelper, and each element through its
 * own GSMSyncSender. The Handler from the constructor receives one ELEMENT_DELIVERED message per
 * detail and is handed to each sender. When all sends are done, the UI thread refreshes the
 * application.
 */
package com.quatetia.adtd.adtlab.appCore.gsm_sync;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.NeedSyncElsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;

import java.util.ArrayList;
import java.util.List;

public class CacheSyncViaGSM extends AsyncTask<Void, Void, Void> {
    Handler handler;
    /**
     * Both lists start empty and are replaced only when doInBackground loads them, so they stay
     * empty until the task runs.
     */
    private List<NeedSyncElement> listNeedSyncEls = new ArrayList<>();
    private List<Detail> listNeedSyncDetails = new ArrayList<>();
    public static final String TAG = "CacheSyncViaGSM";

    public CacheSyncViaGSM(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "CacheSyncViaGSM doInBackground");
        final boolean isAdmin = SharedPreferenceHelper.isAdmin(ADTD_Application.getContext());
        loadNeedSyncEls();

        for (Detail syncEl : listNeedSyncDetails) {
            // The progress message is posted before each detail's SMS is sent;
            // Handler.sendEmptyMessage may be called from this background thread.
            handler.sendEmptyMessage(ConstantsValues.ELEMENT_DELIVERED);
            // Details whose videos field equals "videos" go out as create-detail syncs; all others
            // go out as edit-detail syncs.
            if (syncEl.videos.equals("videos")) {
                new GSMSyncHelper(isAdmin).sendCreateDetailSMS(syncEl, ConstantsValues.TYPE_SYNC_CREATE_DETAIL, "");
            } else {
                new GSMSyncHelper(isAdmin).sendCreateDetailSMS(syncEl, ConstantsValues.TYPE_SYNC_EDIT_DETAIL, "");
            }
        }
        for (NeedSyncElement syncEl : listNeedSyncEls) {
            GSMSyncSender gsmSender = new GSMSyncSender(syncEl);
            gsmSender.setMUpdateHandler(handler);
            // The false argument is passed on to GSMSyncSender.sendSyncSMS for each element; the
            // handler is set first so the sender can report progress.
            gsmSender.sendSyncSMS(false);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void voids) {
        super.onPostExecute(voids);
        ADTD_Application.update();

    }

    /**
     * Counts pending details plus pending elements; it returns 0 until doInBackground has loaded
     * the lists.
     */
    public int getNeedSyncElementCount(){
        return listNeedSyncDetails.size() + listNeedSyncEls.size();
    }

    private void loadNeedSyncEls() {
        TempDetailsForConfirmingDataSource dataSource1 = TempDetailsForConfirmingDataSource.getInstance();
        // The list returned for temporary details becomes the working list and the flagged details
        // are appended to it, so it must be a modifiable list.
        listNeedSyncDetails = dataSource1.getActiveOrders();

        DetailsDataSource dataSource12 = DetailsDataSource.getInstance();
        List<Detail> list = dataSource12.getNeedSyncOrders();

        listNeedSyncDetails.addAll(list);

        NeedSyncElsDataSource dataSource = NeedSyncElsDataSource.getInstance();
        listNeedSyncEls = dataSource.getNeedSyncElsForGSMSync();
        Log.d(TAG, "loadNeedSyncEls listNeedSyncDetails.size() =" + listNeedSyncDetails.size() + " listNeedSyncEls.size() =" + listNeedSyncEls.size());
        if (!listNeedSyncDetails.isEmpty()) {
            for (Detail det : listNeedSyncDetails) {
                Log.d(TAG, "" + det);
            }
        }
        if (!listNeedSyncEls.isEmpty()) {
            for (NeedSyncElement el : listNeedSyncEls) {
                Log.d(TAG, "" + el);
            }
        }
    }
}
