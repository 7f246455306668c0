/*
 * Sends one queued NeedSyncElement to the paired device's phone as "dtLab;<type>;<message>" passed
 * through Coder.encode, and tracks it with sent and delivered receivers named after the element's
 * _id. The sent receiver forwards the result code to a SendingSMS_Handler and drops the delivered
 * receiver when sending failed. On successful delivery the element is removed from the queue
 * through SyncHelper.deleteNeedSyncElement and ELEMENT_DELIVERED is reported; on a cancelled
 * delivery or a send that throws, the element stays queued and the flag to show a sync message is
 * set. A handler passed to setMUpdateHandler is read only when the delivery report arrives, so it
 * must be set before then to receive ELEMENT_DELIVERED.
 */
package com.quatetia.adtd.adtlab.appCore.gsm_sync;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.SmsManager;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.handlers.SendingSMS_Handler;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.Coder;

public class GSMSyncSender {
    public static final String TAG = "GSMSyncSender";

    private Context context;
    /**
     * Optional; when null, delivery notices go to the SendingSMS_Handler created for the send.
     */
    private Handler mUpdateHandler;

    private NeedSyncElement syncElement;
    public GSMSyncSender(NeedSyncElement syncElement) {
        this.syncElement = syncElement;
        this.context = ADTD_Application.getContext();
    }

    public void sendSyncSMS(final boolean needUpdateCache) {
        String pairedDevisePhone = SharedPreferenceHelper.getPairedDevicePhone(ADTD_Application.getContext());
        final SendingSMS_Handler handler = new SendingSMS_Handler(context);
        String smsText = getTextSMS(syncElement);
        final BroadcastReceiver[] receivers = new BroadcastReceiver[2];

        try {
            // Both action names include the element's id, e.g. _id 12 gives "SMS_SENT_12" and
            // "SMS_DELIVERED_12", so reports for several queued elements in flight reach their own
            // receivers.
            String SENT = "SMS_SENT_" + syncElement._id;
            String DELIVERED = "SMS_DELIVERED_" + syncElement._id;

            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(SENT), 0);

            //---when the SMS has been sent---
            context.registerReceiver(receivers[0] = new BroadcastReceiver() {
                @Override
                public void onReceive(Context cont, Intent intent) {
                    int resultCode = getResultCode();

                    handler.sendEmptyMessage(resultCode);
                    cont.unregisterReceiver(this);
                    if (resultCode != Activity.RESULT_OK) {
                        unregisterQuietly(receivers[1]);
                    }
                }
            }, new IntentFilter(SENT));

            PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED), 0);
            //---when the SMS has been delivered---
            context.registerReceiver(receivers[1] = new BroadcastReceiver() {
                @Override
                public void onReceive(Context cont, Intent intent) {
                    switch (getResultCode())
                    {
                        // The element is deleted from the queue only here, after the delivery
                        // report confirms it; every other outcome leaves it queued for another
                        // attempt.
                        case Activity.RESULT_OK:
                            (mUpdateHandler != null ? mUpdateHandler : handler).sendEmptyMessage(ConstantsValues.ELEMENT_DELIVERED);
                            SyncHelper.deleteNeedSyncElement(String.valueOf(syncElement._id));
                            Log.d(TAG, "DeliveredReceiver Activity.RESULT_OK");
                            break;
                        case Activity.RESULT_CANCELED:
                            SharedPreferenceHelper.setNeedShowSyncMessage(context, true);
                            Log.d(TAG, "DeliveredReceiver Activity.RESULT_CANCELED");
                            break;
                    }
                    // The cache refresh runs for any delivery result, not only RESULT_OK, whenever
                    // the caller asked for it.
                    if (needUpdateCache) {
                        ADTD_Application.update();
                    }

                    context.unregisterReceiver(this);
                }
            }, new IntentFilter(DELIVERED));

            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(pairedDevisePhone, null, Coder.encode(smsText), sentPI, deliveredPI);
            Log.d(TAG, "Send sms with temp detail to: " + pairedDevisePhone);
            Log.d(TAG, "Text in SMS: " + smsText);
            // The logged length is that of the encoded text, which is what is actually sent.
            Log.d(TAG, "Length SMS: " + Coder.encode(smsText).length());
        } catch (Exception e) {
            e.printStackTrace();
            unregisterQuietly(receivers[0]);
            unregisterQuietly(receivers[1]);
            SharedPreferenceHelper.setNeedShowSyncMessage(context, true);
            // Unlike the sent receiver, which reports whatever code the platform gives, a thrown
            // exception is reported as RESULT_ERROR_GENERIC_FAILURE.
            handler.sendEmptyMessage(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        }
    }

    /**
     * Fields are joined with ";", e.g. type 5 and message "abc" give "dtLab;5;abc"; encoding is
     * applied by the caller.
     */
    private String getTextSMS(NeedSyncElement syncElement) {
        String textSMS = "";
        textSMS += "dtLab" + ";";
        textSMS += syncElement.type + ";";
        textSMS += syncElement.message;
        return textSMS;
    }

    /**
     * Ignores the IllegalArgumentException thrown for a receiver that has already unregistered
     * itself or was never registered.
     */
    private void unregisterQuietly(BroadcastReceiver receiver) {
        if (receiver == null) return;
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    public void setMUpdateHandler(Handler mUpdateHandler) {
        this.mUpdateHandler = mUpdateHandler;
    }
}
