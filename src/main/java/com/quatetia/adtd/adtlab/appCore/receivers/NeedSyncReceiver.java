/*
 * On a broadcast carrying NEED_SYNC in nsd_service_action, starts a cache sync over Nearby unless
 * the shared preferences say one is already running. The sync helper reports through
 * mUpdateHandler, which reposts each message's what value as a SyncEvent on the default EventBus.
 */
package com.quatetia.adtd.adtlab.appCore.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbyConnectionClient;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.CacheSyncViaNearby;
import com.quatetia.adtd.adtlab.appCore.utils.SyncEvent;

import org.greenrobot.eventbus.EventBus;

public class NeedSyncReceiver extends BroadcastReceiver {
    private static final String TAG = NeedSyncReceiver.class.getSimpleName();

    /**
     * Created without a Looper, the Handler binds to the Looper of the thread that constructs the
     * receiver, and its messages are handled there.
     */
    private Handler mUpdateHandler =  new Handler() {
        @Override
        public void handleMessage(Message msg) {
            EventBus.getDefault().post(new SyncEvent(msg.what));
            switch (msg.what){

                default:

            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "NeedSyncReceiver onReceive");

        int result = intent.getIntExtra("nsd_service_action", 0);
        boolean isWiFiSyncRunning = SharedPreferenceHelper.isNearbySyncRunning(context);
        Log.d(TAG, "isWiFiSyncRunning Service !!!!!!!!!!!!!!!!!!!!!!!!!!!!! " + isWiFiSyncRunning);
        // Both checks must pass: the action must be NEED_SYNC and no Nearby sync may be flagged as
        // running, which keeps a second sync from starting alongside one in progress.
        if (result == ConstantsValues.NEED_SYNC && !isWiFiSyncRunning) {
            // start cache sync via Nearby
            CacheSyncViaNearby nearbyClientHelper = new CacheSyncViaNearby(context, null, mUpdateHandler);
            NearbyConnectionClient nearbyConnectionClient = new NearbyConnectionClient(nearbyClientHelper);

        }
    }
}
