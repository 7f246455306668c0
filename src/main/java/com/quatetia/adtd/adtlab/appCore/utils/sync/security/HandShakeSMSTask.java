/*
 * Sends a handshake SMS to the paired device. In the background it reads the last detail id,
 * builds "dtLab;3;<id>;<main flag>;<sync flag>" and sends the text encoded by Coder. Two receivers
 * registered at run time track the outcome. The sent receiver passes the send result code to
 * SendingSMS_Handler, and the delivery receiver updates preferences and posts a success message.
 * Each receiver unregisters itself after its first broadcast, a failed send also removes the
 * delivery receiver, and an exception removes any receivers that were registered.
 */
package com.quatetia.adtd.adtlab.appCore.utils.sync.security;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.telephony.SmsManager;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.handlers.SendingSMS_Handler;
import com.quatetia.adtd.adtlab.appCore.utils.Coder;

public class HandShakeSMSTask extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "SendConfirmSMSTask";

    /**
     * These checkbox states are captured at construction and later used for the SMS flags and the
     * delivery preference.
     */
    boolean chBoxIsMainDeviceIsChecked;
    boolean chBoxSMSSyncIsChecked;

    public HandShakeSMSTask(boolean chBoxIsMainDeviceIsChecked, boolean chBoxSMSSyncIsChecked) {
        this.chBoxIsMainDeviceIsChecked = chBoxIsMainDeviceIsChecked;
        this.chBoxSMSSyncIsChecked =  chBoxSMSSyncIsChecked;
        Log.d(TAG, "SendConfirmSMSTask");
    }

    @Override
    protected Void doInBackground(Void... nothing) {

        DetailsDataSource dataSource = DetailsDataSource.getInstance();
        // The last detail id becomes the reference field of the handshake text.
        String lastDetailId = dataSource.getLastDetailId();
        Log.d(TAG, "lastDetailId = " + lastDetailId);

        String textSMS = generateTextSMS(lastDetailId);
        sendSyncSMS(textSMS);

        return null;
    }
    @Override
    protected void onPostExecute(Void nothing) {
        super.onPostExecute(nothing);
    }

    /**
     * With reference "41", the main-device box checked and SMS sync unchecked, the text is
     * "dtLab;3;41;1;0".
     */
    private String generateTextSMS(String referenceId) {
        String sms = "";
        sms += "dtLab" + ";";
        sms += 3 + ";";
        sms += referenceId + ";";
        sms += getIntFromBoolean(chBoxIsMainDeviceIsChecked) + ";";
        sms += getIntFromBoolean(chBoxSMSSyncIsChecked);

        return sms;
    }

    private int getIntFromBoolean(boolean boolValue) {
        int value = boolValue ? 1 : 0;
        return value;
    }

    public void sendSyncSMS(final String smsText) {

        final Context context = ADTD_Application.getContext();

        // The target number is the paired device phone read from shared preferences.
        String deviceToSend = SharedPreferenceHelper.getPairedDevicePhone(ADTD_Application.getContext());

        // This is the message code posted to the handler only when delivery is confirmed.
        final int SuccessWhat = 58;

        final SendingSMS_Handler handler =  new SendingSMS_Handler(context);
        // The array lets each anonymous receiver reach and clear the other, and lets the catch
        // block unregister whichever receivers are registered.
        final BroadcastReceiver[] receivers = new BroadcastReceiver[2];

        try {

            String SENT = "SMS_SENT";
            String DELIVERED = "SMS_DELIVERED";

            Intent sentIntent = new Intent(SENT);
            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, 0);

            context.registerReceiver(receivers[0] = new BroadcastReceiver() {
                @Override
                public void onReceive(Context cont, Intent arg1) {
                    Log.e(TAG, "SENT RECEIVER Activity.RESULT_OK");
                    // Every send result, success or error, is forwarded to the handler as the
                    // message code.
                    int resultCode = getResultCode();

                    handler.sendEmptyMessage(resultCode);

                    // After a failed send the delivery receiver is removed here, so it is not left
                    // registered.
                    if (resultCode != Activity.RESULT_OK && receivers[1] != null) {
                        context.unregisterReceiver(receivers[1]);
                        receivers[1] = null;
                    }

                    // The sent receiver handles one broadcast and then removes itself.
                    cont.unregisterReceiver(this);
                }
            }, new IntentFilter(SENT));

            Intent deliveryIntent = new Intent(DELIVERED);
            PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, deliveryIntent, 0);

            context.registerReceiver(receivers[1] = new BroadcastReceiver() {
                @Override
                public void onReceive(Context cont, Intent arg1) {

                    // Only RESULT_OK and RESULT_CANCELED are handled; any other code changes no
                    // preference, but the receiver still unregisters.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            // The SMS sync choice is saved under "proposal" only once delivery is
                            // confirmed.
                            SharedPreferenceHelper.setBoolean(context, "proposal", chBoxSMSSyncIsChecked);

                            handler.sendEmptyMessage(SuccessWhat);

                            Log.e(TAG, "DELIVERED RECEIVER Activity.RESULT_OK");
                            break;
                        case Activity.RESULT_CANCELED:
                            // Marks that the sync message should be shown to the user again.
                            SharedPreferenceHelper.setNeedShowSyncMessage(context, true);

                            Log.e(TAG, "DELIVERED RECEIVER Activity.RESULT_CANCELED");
                            break;
                    }
                    context.unregisterReceiver(this);
                }
            }, new IntentFilter(DELIVERED));

            SmsManager smsManager = SmsManager.getDefault();

            // The encoded text is what goes out; sentPI and deliveredPI fire the two receivers
            // registered above.
            smsManager.sendTextMessage(deviceToSend, null, Coder.encode(smsText), sentPI, deliveredPI);

            Log.d(TAG, "Send sms with temp detail to: " + deviceToSend);
            Log.d(TAG, "Text in SMS: " + smsText);
            Log.d(TAG, "Length SMS: " + Coder.encode(smsText).length());


        } catch (Exception e) {
            e.printStackTrace();
            // Unregisters whichever receivers were registered before the failure; null slots are
            // skipped.
            for (BroadcastReceiver receiver : receivers) {
                if (receiver != null) {
                    context.unregisterReceiver(receiver);
                }
            }
        }
    }
}
