/*
 * Sends a confirmation SMS back to a given number. Only when the delivery report returns RESULT_OK
 * does it store the detail and record the confirmation text. doInBackground builds the message,
 * registers a sent receiver and a delivery receiver, then sends the Base64-encoded text. The
 * broadcast's pending result is finished as soon as the send is handed off. On delivery success,
 * jobAfterSentSMS writes the detail, saves its id for sync, refreshes the app, and creates or
 * updates the confirmed-detail record.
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

import java.util.UUID;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ConfirmedDetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.ConfirmedDetail;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

public class SendConfirmSMSTask extends AsyncTask<String, Void, Void> {
    /**
     * A random UUID gives each task its own sent and delivered actions. The receivers registered
     * in setReceivers therefore match only broadcasts from this task's own PendingIntents, even
     * while other tasks are still waiting for results.
     */
    private String SENT = "SMS_SENT_" + UUID.randomUUID();
    private String DELIVERED = "SMS_DELIVERED_" + UUID.randomUUID();

    private Context context;
    public static final String TAG = "SendConfirmSMSTask";
    private BroadcastReceiver.PendingResult pendingResult;
    private Detail detail;
    /**
     * Copied into the confirmed record's needSync. Nothing in this class assigns it, so it stays
     * 0.
     */
    private int isSmsSent = 0;

    public SendConfirmSMSTask(Context context, BroadcastReceiver.PendingResult pendingResult, Detail detail) {
        this.context = context;
        this.pendingResult = pendingResult;
        this.detail = detail;
        Log.d(TAG, "SendConfirmSMSTask");
    }

    @Override
    protected Void doInBackground(String... textSMS) {
        // Arguments are positional: [0] temporary detail id, [1] confirmed detail id, [2]
        // destination number. Fewer than three throws ArrayIndexOutOfBoundsException.
        String text = generateTextSMS(textSMS[0], textSMS[1]);
        String sender = textSMS[2];
        Log.d(TAG, "send confirm sms to: " + sender);
        Log.d(TAG, "Text in SMS: " + text);

        String idTempDetailForConfirming = textSMS[0];
        String idConfirmedDetail = textSMS[1];

        // For ids 15 and 42 the text is dtLab;2;15;42, the same string logged above.
        String textSMSConfirm = generateTextSMS(idTempDetailForConfirming, idConfirmedDetail);
        // Receivers are registered before sending so that the sent and delivery broadcasts find
        // them. The temporary detail id passed here is what jobAfterSentSMS later looks up as the
        // confirmed id.
        setReceivers(idTempDetailForConfirming, textSMSConfirm);
        sendSMS(textSMSConfirm, sender);
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
    }

    private String generateTextSMS(String idTempDetailForConfirming, String idConfirmedDetail) {
        String result = "dtLab;2;" + idTempDetailForConfirming + ";" + idConfirmedDetail;
        return result;
    }

    private String encode(String originalInput) {
        // Base64.DEFAULT wraps long output and ends it with a newline, so the SMS body is the
        // encoded text plus that line break. getBytes uses the platform default charset.
        return Base64.encodeToString(originalInput.getBytes(), Base64.DEFAULT);
    }

    private void sendSMS(String textSMSConfirm, String sender) {
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                new Intent(SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
                new Intent(DELIVERED), 0);

        SmsManager smsManager = SmsManager.getDefault();
        Log.d(TAG,"Sending sms to" + sender);
        smsManager.sendTextMessage(sender, null, encode(textSMSConfirm), sentPI,
                deliveredPI);
        // Finished right after hand-off, without waiting for the sent or delivery callbacks, which
        // arrive later on the receivers registered with context.
        if (pendingResult != null)
            pendingResult.finish();
    }

    private void setReceivers(final String idConfirmedDetail, final String textSMSConfirm) {
        final BroadcastReceiver smsDeliveredReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context cont, Intent intent)
            {
                // Only RESULT_OK leads to the database work; any other code is at most logged.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        jobAfterSentSMS(idConfirmedDetail, textSMSConfirm);
                        Log.d(TAG, "DeliveredReceiver Activity.RESULT_OK");
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.d(TAG, "DeliveredReceiver Activity.RESULT_CANCELED");
                        break;
                }
                // Unregisters after its single callback, whatever the result.
                context.unregisterReceiver(this);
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
                // A failed send also unregisters the delivery receiver, so it does not stay
                // registered waiting for a report on a message that was not sent.
                if (getResultCode() != Activity.RESULT_OK)
                    context.unregisterReceiver(smsDeliveredReceiver);
                context.unregisterReceiver(this);
            }
        };

        context.registerReceiver(smsSentReceiver, new IntentFilter(SENT));
        context.registerReceiver(smsDeliveredReceiver, new IntentFilter(DELIVERED));
    }

    private void jobAfterSentSMS(String idDetail, String textSMSConfirm) {
        DetailsDataSource dataSource = DetailsDataSource.getInstance();
        dataSource.replace(detail);
        // Integer.valueOf throws NumberFormatException when detail._id is not a decimal integer,
        // which would stop the rest of this method before the confirmed record is written.
        SharedPreferenceHelper.setLastDetailIdForSync(context, Integer.valueOf(detail._id));
        ADTD_Application.update();

        ConfirmedDetailsDataSource confirmedDetailsDataSource = ConfirmedDetailsDataSource.getInstance();
        ConfirmedDetail conDetail = confirmedDetailsDataSource.getConfirmedDetailByConfirmedId(idDetail);

        // The lookup is expected to return an object whose _id is null when no record matches; a
        // null return would throw here. New records are created with id "-1" and the confirmation
        // text.
        if (conDetail._id == null) {
            Log.d(TAG, "under isSmsSent = " + isSmsSent);
            conDetail = new ConfirmedDetail("-1", idDetail, textSMSConfirm, isSmsSent);
            confirmedDetailsDataSource.createConfirmedDetail(conDetail);
        } else {
            Log.d(TAG, "under isSmsSent = " + isSmsSent);
            conDetail.sms_text = textSMSConfirm;
            conDetail.needSync = isSmsSent;
            confirmedDetailsDataSource.updateConfirmedDetail(conDetail);
        }
    }
}
