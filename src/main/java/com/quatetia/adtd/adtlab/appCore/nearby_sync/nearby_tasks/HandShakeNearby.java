/*
 * Sends a handshake proposal over a nearby connection. sendHandShake wraps a random number string
 * in a SyncElement, parcels it to bytes and sends it as one payload. The first successful send is
 * followed by the signal that all elements were delivered. The next success hands the stored
 * payload to NearbySyncHelper.handleHandShake and posts a handshake-received event. A failed send
 * first notifies the handler, then runs the base failure handling.
 */
package com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks;

import android.os.Handler;
import android.util.Log;

import com.google.android.gms.nearby.connection.Payload;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbySyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.ParcelableUtil;
import com.quatetia.adtd.adtlab.appCore.utils.SyncEvent;

import java.io.UnsupportedEncodingException;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class HandShakeNearby extends NearbySyncTask {

    /**
     * Kept from sendHandShake so the second success callback can pass the same payload to
     * handleHandShake.
     */
    Payload payload;
    private Handler handler;
    private String message = null;
    /**
     * True only until the first success, which sends the end signal once; every later success
     * takes the else branch.
     */
    private boolean needSendSignalEndConnection = true;

    public HandShakeNearby(ADTD_Activity activity, Handler handler) {
        super(activity,handler);
        this.handler = handler;
        typeSync = ConstantsValues.TYPE_SYNC_HANDSHAKE_PROPOSAL;
    }

    @Override
    public byte[] getMessageBytes() {
        Log.d("NearbySyncTask", "getMessageBytes");
        message = getHandShakeMessage();
        Log.d("NearbySyncTask", "Client sent message: " + message);
        byte[] array = null;
        try {
            // UTF-8 is always available on Android, so the catch is not reached in practice; if it
            // were, null is returned.
            array = message.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return array;
    }

    @Override
    protected void sendHandShake(){
        String messageStr = getHandShakeMessage();
        // The element id 0 and a null detail leave only the type and the message string to carry
        // the proposal.
        SyncElement element = new SyncElement(0, typeSync, null, messageStr);
        payload = Payload.fromBytes(ParcelableUtil.toByteArray(element));
        nearbyConnection.send(payload);
    }

    private String getHandShakeMessage() {
        Random rand = new Random();
        // nextInt(9000) yields 0 to 8999, so n ranges from 999 (0 + 999) to 9998 (8999 + 999).
        int n = rand.nextInt(9000) + 999;
        return String.valueOf(n);
    }

    @Override
    public void jobAfterSuccessSending() {
        Log.d("NearbySyncTask","jobAfterSuccessSending message: " +message);
        if (needSendSignalEndConnection) {
            needSendSignalEndConnection = false;
            sendSignalAllElementsDelivered();
        } else {
            NearbySyncHelper.handleHandShake(payload);
            EventBus.getDefault().post(new SyncEvent(ConstantsValues.HANDSHAKE_PROPOSAL_RECEIVED));
        }
    }

    @Override
    public void jobAfterFailedSending(boolean needSendSms) {
        if (handler != null) {
            // The handler, if one was given, is told before the base class runs its own failure
            // handling.
            handler.sendEmptyMessage(ConstantsValues.FAILED_DISCOVERY_SERVICE);
        }
        super.jobAfterFailedSending(needSendSms);
    }

    @Override
    public void onDestroy() {
        // The connection is finished first, then the shared running flag is cleared.
        finishConnection();
        SharedPreferenceHelper.setNearbySyncRunning(context, false);
    }
}
