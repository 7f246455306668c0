/*
 * Replies to an incoming handshake SMS from a background thread. doInBackground first reads the
 * flags from the received body and then builds the reply text. It registers the sent and delivered
 * receivers before sending so neither broadcast is missed, and sends the reply Base64-encoded to
 * the original sender. The static deliveredReceiver is shared by every instance, so a newer task
 * unregisters an older task's pending delivery receiver. Sync and main-device preferences change
 * only when a delivery report arrives with RESULT_OK.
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

import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;

public class HandShakeSMSTask extends AsyncTask<Void, Void, Void> {

    public static final String TAG = "HandShakeSMSTask";
    private BroadcastReceiver.PendingResult pendingResult;
    private Context context;
    private String sender;
    private String smsBody;
    private boolean isMainDevice;
    private boolean isCreateSync;
    /**
     * Action strings for the sent and delivered broadcasts; sendSMS and setReceivers must use the
     * same values for the reports to reach the receivers.
     */
    private String SENT = "SMS_SENT";
    private String DELIVERED = "SMS_DELIVERED";
    /**
     * Static so a new task can find and unregister the delivery receiver left by a previous one.
     */
    private static BroadcastReceiver deliveredReceiver;

    public HandShakeSMSTask(Context context, BroadcastReceiver.PendingResult pendingResult, String sender, String smsBody) {
        this.context = context.getApplicationContext();
        this.pendingResult = pendingResult;
        this.sender = sender;
        this.smsBody = smsBody;
        Log.d(TAG,"HandShakeSMSTask");
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Must run first: generateTextSMS and jobAfterSentSMS read the isMainDevice and
        // isCreateSync values set here.
        saveTempSettings(smsBody);
        String SMSText = generateTextSMS();
        Log.d(TAG,"send confirm sms to: " + sender);
        Log.d(TAG,"Text in SMS: " + SMSText);
        String textSMSConfirm = generateTextSMS();
        // Receivers are registered before sending so a fast sent or delivered report is not lost.
        setReceivers();
        sendSMS(encode(textSMSConfirm), sender);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    private String generateTextSMS() {
        DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
        // The first ';'-separated field of the body must be an integer. With no ';', indexOf gives
        // -1 and substring throws.
        int thisLastDetailId = Integer.valueOf(detailsDataSource.getLastDetailId());
        int index = smsBody.indexOf(";");
        int lastDetailId = Integer.valueOf(smsBody.substring(0, index));
        StringBuilder resultString = new StringBuilder();
        resultString.append("dtLab"); // название приложения
        resultString.append(";");
        resultString.append(4);

        resultString.append(";");

        Log.d(TAG,"lastDetailId =" + lastDetailId);
        Log.d(TAG,"thisLastDetailId =" + thisLastDetailId);

        // The flag is inverted in the reply. For body "15;0;1", isMainDevice is true and
        // isCreateSync is true, so the reply is "dtLab;4;0;true" and must_be_main_device becomes
        // 1.
        if (isMainDevice) {
            resultString.append(0);
            SharedPreferenceHelper.setInt(context,"must_be_main_device",1);
        } else {
            resultString.append(1);
            SharedPreferenceHelper.setInt(context,"must_be_main_device",0);
        }


        resultString.append(";");
        // Appending a boolean writes the literal "true" or "false", not 1 or 0.
        resultString.append(isCreateSync);
        String result = resultString.toString();
        return result;
    }

    private void sendSMS(String smsBody, String smsNumber) {
        // Both intents use request code 0 and flags 0. They differ only by action, so the sent and
        // delivered reports stay separate.
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(SENT), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED), 0);
        SmsManager sms = SmsManager.getDefault();
        Log.d(TAG,"Sending sms to" + smsNumber);
        sms.sendTextMessage(smsNumber, null, smsBody, sentPI, deliveredPI);
        // Releases the broadcast that started this task once the send is queued. Both receivers
        // are registered on the application context, so they do not depend on that broadcast.
        pendingResult.finish();
    }

    private static synchronized void unregisterDeliveredReceiver(Context context, BroadcastReceiver receiver) {
        // The identity check makes repeated calls harmless. The delivery callback and a
        // failed-send callback may both try to unregister, and unregisterReceiver throws on a
        // receiver that is no longer registered.
        if (receiver != null && deliveredReceiver == receiver) {
            context.unregisterReceiver(receiver);
            deliveredReceiver = null;
        }
    }

    private void setReceivers() {
        unregisterDeliveredReceiver(context, deliveredReceiver);
        // The assignment inside the call stores the new receiver in the static field before
        // registration, so the identity check in unregisterDeliveredReceiver matches it.
        context.registerReceiver(deliveredReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context arg0, Intent arg1) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Log.d(TAG,"DeliveredReceiver Activity.RESULT_OK");
                        jobAfterSentSMS();
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.d(TAG,"DeliveredReceiver Activity.RESULT_CANCELED");
                        break;
                }
                // Runs for every result code, so each delivery report removes this receiver.
                unregisterDeliveredReceiver(arg0, this);

            }
        }, new IntentFilter(DELIVERED));

        context.registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context arg0, Intent arg1) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Log.d(TAG,"SentReceiver Activity.RESULT_OK");
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        Log.d(TAG,"SentReceiver SmsManager.RESULT_ERROR_GENERIC_FAILURE:");
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        Log.d(TAG,"SentReceiver SmsManager.RESULT_ERROR_RADIO_OFF:");
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        Log.d(TAG,"SentReceiver SmsManager.RESULT_ERROR_NULL_PDU:");
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        Log.d(TAG,"SentReceiver SmsManager.RESULT_ERROR_NO_SERVICE:");
                        break;
                }
                // A failed send produces no delivery report, so the waiting delivery receiver is
                // removed here.
                if (getResultCode() != Activity.RESULT_OK) {
                    unregisterDeliveredReceiver(arg0, deliveredReceiver);
                }
                arg0.unregisterReceiver(this);

            }
        }, new IntentFilter(SENT));

    }

    private void jobAfterSentSMS() {
        SharedPreferenceHelper.setSMSSyncEnabled(context,isCreateSync);
        SharedPreferenceHelper.setSyncPossibility(context,false);
        SharedPreferenceHelper.setBoolean(context, "proposal",false);
        // The main-device role is written only when nearby sync is off. Otherwise the stored role
        // is left as it is.
        if (!SharedPreferenceHelper.isNearbySyncEnabled(context)){//if no turn on nearby sync
            SharedPreferenceHelper.setMainDevice(context, isMainDevice);
        }
        Log.d(TAG, "jobAfterSentSMS IS_MAIN_DEVICE =" + SharedPreferenceHelper.getInt(context, "must_be_main_device", 2));
    }

    private String encode(String originalInput) {
        // Base64.DEFAULT wraps at 76 characters and ends the output with a newline, so the sent
        // text carries a trailing line break.
        String encodedString = Base64.encodeToString(originalInput.getBytes(), Base64.DEFAULT);
        return encodedString;

    }

    /**
     * method for parsing settings
     * @param smsPart - string with settings in sms
     */
    private void saveTempSettings(String smsPart){
        // Expects at least three fields. split drops trailing empty strings, so "15;0;" gives two
        // parts and indexing [2] throws.
        String[] partsSMS = smsPart.split(";");
        isMainDevice = !getBooleanFromString(partsSMS[1]);
        isCreateSync = getBooleanFromString(partsSMS[2]);
    }

    private boolean getBooleanFromString(String s){
        // Only the exact text "1" counts as true; "true" or " 1" give false.
        return s.equals("1");
    }
}
