/*
 * Marks a nearby sync task as carrying cache data and not a basic element. When sending fails, it
 * flags that a sync message should be shown, clears the running flag and closes the connection.
 */
package com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks;

import android.content.Context;
import android.os.Handler;

import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;

public class CacheSyncViaNearby extends NearbySyncTask {
    public final static String TAG = "CacheSyncViaNearby";

    public CacheSyncViaNearby(Context context, ADTD_Activity activity, Handler handler) {
        super(context, activity, handler);
        typeSync = ConstantsValues.TYPE_SYNC_CACHE;
        isBasicElement = false;
    }

    @Override
    public void jobAfterFailedSending(boolean needSendSMS) {
        // The message flag is set before the running flag is cleared and the connection is
        // finished.
        SharedPreferenceHelper.setNeedShowSyncMessage(context, true);
        SharedPreferenceHelper.setNearbySyncRunning(context, false);
        finishConnection();
    }
}
