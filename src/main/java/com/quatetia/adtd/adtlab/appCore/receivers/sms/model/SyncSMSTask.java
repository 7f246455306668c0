/*
 * Base class for background tasks that send an SMS and react to its delivery report. Subclasses
 * supply the message by overriding generateTextSMS, which returns null here, and the success work
 * by overriding onDeliveredSMSSuccess, which does nothing here. A subclass calls setReceivers
 * before sendSMS so the two one-shot receivers are in place. sendSMS Base64-encodes the text,
 * sends it and finishes the pending result. The delivery receiver calls onDeliveredSMSSuccess only
 * on RESULT_OK.
 */
package com.quatetia.adtd.adtlab.appCore.receivers.sms.model;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.telephony.SmsManager;
import android.util.Base64;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.receivers.AlarmReceiverDTDLab;

public abstract class SyncSMSTask extends AsyncTask<Void, Void, Void> {
    /**
     * These action strings are the same for every instance. The PendingIntents in sendSMS and the
     * filters in setReceivers must use these same values to match.
     */
    private String SENT = "SMS_SENT";
    private String DELIVERED = "SMS_DELIVERED";

    private Context context;
    public static final String TAG = "SendConfirmSMSTask";
    private BroadcastReceiver.PendingResult pendingResult;

    public SyncSMSTask(Context context, BroadcastReceiver.PendingResult pendingResult) {
        // The application context is stored, so the receivers in setReceivers are registered on it
        // rather than on the context passed in.
        this.context = context.getApplicationContext();
        this.pendingResult = pendingResult;
        Log.d(TAG, "SendConfirmSMSTask");
    }

    protected String generateTextSMS() {
        return null;
    }

    protected void onDeliveredSMSSuccess() {
    }

    protected String encode(String originalInput) {
        return Base64.encodeToString(originalInput.getBytes(), Base64.DEFAULT);
    }

    protected void sendSMS(String textSMS, String sender) {
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                new Intent(SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
                new Intent(DELIVERED), 0);

        SmsManager smsManager = SmsManager.getDefault();
        Log.d(TAG,"Sending sms to" + sender);
        smsManager.sendTextMessage(sender, null, encode(textSMS), sentPI,
                deliveredPI);
        // There is no null check, so pendingResult must be non-null when a subclass calls this
        // method. It is finished without waiting for the sent or delivery callbacks.
        pendingResult.finish();
    }

    AlarmReceiverDTDLab alarmReceiverDTDLab = new AlarmReceiverDTDLab();

    protected void setReceivers() {
        final BroadcastReceiver smsDeliveredReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context cont, Intent intent)
            {
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        onDeliveredSMSSuccess();
                        Log.d(TAG, "DeliveredReceiver Activity.RESULT_OK");
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.d(TAG, "DeliveredReceiver Activity.RESULT_CANCELED");
                        break;
                }
                // Each receiver unregisters itself after its first callback, so one send yields at
                // most one handling of each result.
                cont.unregisterReceiver(this);
            }
        };

        BroadcastReceiver smsSentReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context cont, Intent intent)
            {
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        Log.d(TAG, "SentReceiver Activity.RESULT_OK");
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        Log.d(TAG, "SentReceiver SmsManager.RESULT_ERROR_GENERIC_FAILURE:");
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        Log.d(TAG, "SentReceiver SmsManager.RESULT_ERROR_RADIO_OFF:");
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        Log.d(TAG, "SentReceiver SmsManager.RESULT_ERROR_NULL_PDU:");
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        Log.d(TAG, "SentReceiver SmsManager.RESULT_ERROR_NO_SERVICE:");
                        break;
                }
                // When the send fails, the delivery receiver is removed as well, so it does not
                // stay registered.
                if (getResultCode() != Activity.RESULT_OK) {
                    context.unregisterReceiver(smsDeliveredReceiver);
                }
                cont.unregisterReceiver(this);
            }
        };

        context.registerReceiver(smsSentReceiver, new IntentFilter(SENT));
        context.registerReceiver(smsDeliveredReceiver, new IntentFilter(DELIVERED));
    }

}
