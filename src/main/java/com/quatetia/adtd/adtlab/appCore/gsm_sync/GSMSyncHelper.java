/*
 * Sends SMS messages to the phone number stored as the paired device's: a Detail rendered to text
 * by ParseDetailForSMSUtil, or a technician's new password or login. Each send method registers
 * two broadcast receivers before calling SmsManager, one for the "sent" result and one for the
 * "delivered" result, so the platform's result broadcasts always find a listener. The sent
 * receiver passes the result code to a SendingSMS_Handler and removes the delivered receiver when
 * sending failed. The delivered receiver acts on the outcome and then unregisters itself. Password
 * and login changes whose delivery is reported cancelled, or whose sending throws, are queued
 * through SyncHelper.addNeedSyncElement.
 */
package com.quatetia.adtd.adtlab.appCore.gsm_sync;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Base64;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.handlers.SendingSMS_Handler;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.ParseDetailForSMSUtil;

import java.util.ArrayList;

public class GSMSyncHelper {
    public static final String TAG = "GSMSyncHelper";

    private Context context;
    private boolean isAdmin;


    public GSMSyncHelper(boolean isAdmin) {
        // The application context is kept because receivers are registered and unregistered on it
        // long after the send method has returned.
        context = ADTD_Application.getContext();
        this.isAdmin = isAdmin;
    }

    public void sendCreateDetailSMS(final Detail detail, final int typeSMS, String oldId) {
        // Texts longer than this are split with divideMessage and sent as several parts; shorter
        // texts go out as one message with the single pair of intents built below.
        final int MAX_SMS_MESSAGE_LENGTH = 160;
        String pairedDevisePhone = SharedPreferenceHelper.getPairedDevicePhone(ADTD_Application.getContext());
        final SendingSMS_Handler handler = new SendingSMS_Handler(context);
        ParseDetailForSMSUtil parser = new ParseDetailForSMSUtil(context, oldId);
        // The elapsed time is only measured for the log line; it has no effect on sending.
        long startTime = System.currentTimeMillis();
        String text = parser.getTextSMS(detail, typeSMS);
        long totalTime = System.currentTimeMillis() - startTime;

        Log.d("my_logs", "Time for ParseDetailForSMS = " + totalTime);

        // An array lets the two anonymous receivers and the catch block reach each other's
        // instances; an entry stays null until its receiver is created, and unregisterQuietly
        // skips nulls.
        final BroadcastReceiver[] receivers = new BroadcastReceiver[2];
        try {
            String SENT = "SMS_SENT";
            // The nanoTime suffix gives this call's delivery action a unique name, so its receiver
            // does not react to delivery reports for messages sent by other calls, while the sent
            // action is the same fixed string in every method of this class.
            String DELIVERED = "SMS_DELIVERED_" + System.nanoTime();

            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(SENT), 0);
            PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED), 0);

            //---when the SMS has been delivered---
            receivers[1] = new BroadcastReceiver() {
                @Override
                public void onReceive(Context cont, Intent intent) {
                    // Only RESULT_OK changes data: on the main device the detail's needSync is
                    // cleared to 0 and saved through SyncHelper.updateDetail; other result codes
                    // are just logged or ignored.
                    switch (getResultCode())
                    {
                        case Activity.RESULT_OK:
                            boolean isMainDevice = SharedPreferenceHelper.isMainDevice(ADTD_Application.getContext());
                            if (isMainDevice) {
                                Log.d(TAG, "DeliveredReceiver Activity.RESULT_OK isMainDevice =" + isMainDevice);
                                detail.needSync = 0;
                                SyncHelper.updateDetail(detail, true);
                            }
                            Log.d(TAG, "DeliveredReceiver Activity.RESULT_OK");

                            break;
                        case Activity.RESULT_CANCELED:
                            Log.d(TAG, "DeliveredReceiver Activity.RESULT_CANCELED");
                            break;
                    }
                    // The receiver handles a single report, so for a multipart text the first
                    // part's delivery report alone decides whether needSync is cleared.
                    context.unregisterReceiver(this);
                }
            };
            context.registerReceiver(receivers[1], new IntentFilter(DELIVERED));

            //---when the SMS has been sent---
            receivers[0] = new BroadcastReceiver() {
                @Override
                public void onReceive(Context cont, Intent intent) {
                    int resultCode = getResultCode();
                    // The raw result code becomes the message's what value, so the handler sees
                    // RESULT_OK or one of the SmsManager error codes.
                    handler.sendEmptyMessage(resultCode);
                    context.unregisterReceiver(this);
                    // A failed send produces no delivery report, so the delivery receiver would
                    // otherwise stay registered; unregisterQuietly tolerates it being gone
                    // already.
                    if (resultCode != Activity.RESULT_OK) {
                        unregisterQuietly(receivers[1]);
                    }
                }
            };
            context.registerReceiver(receivers[0], new IntentFilter(SENT));

            Log.d("my_logs", "Time for ParseDetailForSMS = " + totalTime);

            SmsManager smsManager = SmsManager.getDefault();
            int length = text.length();
            if (length > MAX_SMS_MESSAGE_LENGTH) {
                ArrayList<String> messageList = smsManager.divideMessage(text);
                ArrayList<PendingIntent> listOfIntents = new ArrayList<>();
                ArrayList<PendingIntent> listOfDelIntents = new ArrayList<>();
                PendingIntent pi;
                // Each part gets request code k so the PendingIntents stay distinct; with the same
                // code and an equal intent getBroadcast would hand back one shared instance, and
                // FLAG_CANCEL_CURRENT replaces any older one with the same action and code.
                for (int k = 0; k < messageList.size(); k++) {
                    Intent sentIntent = new Intent(SENT);
                    pi = PendingIntent.getBroadcast(context, k, sentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    listOfIntents.add(pi);
                }
                for (int k = 0; k < messageList.size(); k++) {
                    Intent sentIntent = new Intent(DELIVERED);
                    pi = PendingIntent.getBroadcast(context, k, sentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    listOfDelIntents.add(pi);
                }

                // The sent and delivered lists have one entry per part, matching messageList, as
                // sendMultipartTextMessage pairs them by index.
                smsManager.sendMultipartTextMessage(pairedDevisePhone, null, messageList, listOfIntents, listOfDelIntents);
            } else {
                smsManager.sendTextMessage(pairedDevisePhone, null, text, sentPI, deliveredPI);
            }
            Log.d(TAG, "Send sms with temp detail to: " + pairedDevisePhone);
            Log.d(TAG, "Text in SMS: " + text);
            Log.d(TAG, "Length SMS: " + text.length());

        } catch (Exception e) {
            unregisterQuietly(receivers[1]);
            unregisterQuietly(receivers[0]);
            handler.sendEmptyMessage(ConstantsValues.FAILED_TO_SEND_SMS);
            e.printStackTrace();
        }
    }

    /**
     * Sends "dtLab;34;" plus the Base64 body, all Base64 encoded a second time before sending; the
     * body alone is what gets queued on failure.
     */
    public void sendChangePasswordSMS(final String technicianId, final String password) {
        String pairedDevisePhone = SharedPreferenceHelper.getPairedDevicePhone(ADTD_Application.getContext());
        final SendingSMS_Handler handler = new SendingSMS_Handler(context);
        final BroadcastReceiver[] receivers = new BroadcastReceiver[2];

        try {
            String SENT = "SMS_SENT";
            String DELIVERED = "SMS_DELIVERED_" + System.nanoTime();

            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(SENT), 0);

            //---when the SMS has been sent---
            context.registerReceiver(receivers[0] = new BroadcastReceiver() {
                @Override
                public void onReceive(Context cont, Intent intent) {
                    int resultCode = getResultCode();

                    handler.sendEmptyMessage(resultCode);
                    // This unregisters on the context the broadcast arrived with, while the
                    // delivered receiver uses the stored field; the field is the context both
                    // receivers were registered on.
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
                        case Activity.RESULT_OK:
                            Log.d(TAG, "DeliveredReceiver Activity.RESULT_OK");

                            break;
                        case Activity.RESULT_CANCELED:
                            // A cancelled delivery queues a sync element of type
                            // TYPE_SYNC_CHANGE_PASSWORD with mode MODE_SYNC_EDIT, id -1 and the
                            // once-encoded "technicianId;password" body, so the change can be sent
                            // again later.
                            SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_CHANGE_PASSWORD, ConstantsValues.MODE_SYNC_EDIT, -1, getChangePasswordMessage(technicianId,password));
                            Log.d(TAG, "DeliveredReceiver Activity.RESULT_CANCELED");
                            break;
                    }
                    context.unregisterReceiver(this);
                }
            }, new IntentFilter(DELIVERED));

            SmsManager smsManager = SmsManager.getDefault();
            String smsText = getTextChangePasswordSMS(technicianId, password);

            // The whole text is encoded again here, so the body sent is Base64 inside Base64 while
            // the queued message is encoded only once.
            smsManager.sendTextMessage(pairedDevisePhone, null, this.encode(smsText), sentPI, deliveredPI);
            Log.d(TAG, "Send sms with temp detail to: " + pairedDevisePhone);
            Log.d(TAG, "Length SMS: " + smsText.length());
        } catch (Exception e) {
            unregisterQuietly(receivers[0]);
            unregisterQuietly(receivers[1]);
            // Sending that throws is treated like a cancelled delivery: the same element is queued
            // before the handler is told of the failure.
            SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_CHANGE_PASSWORD, ConstantsValues.MODE_SYNC_EDIT, -1, getChangePasswordMessage(technicianId,password));
            handler.sendEmptyMessage(ConstantsValues.FAILED_TO_SEND_SMS);
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the password change, with type code 38 in the text and TYPE_SYNC_CHANGE_LOGIN
     * in the queued element.
     */
    public void sendChangeLoginSMS(final String technicianId, final String login) {
        String pairedDevisePhone = SharedPreferenceHelper.getPairedDevicePhone(ADTD_Application.getContext());
        final SendingSMS_Handler handler = new SendingSMS_Handler(context);
        final BroadcastReceiver[] receivers = new BroadcastReceiver[2];

        try {
            String SENT = "SMS_SENT";
            String DELIVERED = "SMS_DELIVERED_" + System.nanoTime();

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
                        case Activity.RESULT_OK:
                            Log.d(TAG, "DeliveredReceiver Activity.RESULT_OK");

                            break;
                        case Activity.RESULT_CANCELED:
                            // The queued message is the once-encoded "technicianId;login" body,
                            // not the full SMS text.
                            SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_CHANGE_LOGIN, ConstantsValues.MODE_SYNC_EDIT, -1, getChangeLoginMessage(technicianId, login));
                            Log.d(TAG, "DeliveredReceiver Activity.RESULT_CANCELED");
                            break;
                    }
                    context.unregisterReceiver(this);
                }
            }, new IntentFilter(DELIVERED));

            SmsManager smsManager = SmsManager.getDefault();
            String smsText = getTextChangeLoginSMS(technicianId, login);

            smsManager.sendTextMessage(pairedDevisePhone, null, this.encode(smsText), sentPI, deliveredPI);
            Log.d(TAG, "Send sms with temp detail to: " + pairedDevisePhone);
            Log.d(TAG, "Text in SMS: " + smsText);
            Log.d(TAG, "Length SMS: " + smsText.length());
        } catch (Exception e) {
            unregisterQuietly(receivers[0]);
            unregisterQuietly(receivers[1]);
            SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_CHANGE_LOGIN, ConstantsValues.MODE_SYNC_EDIT, -1, getChangeLoginMessage(technicianId, login));
            handler.sendEmptyMessage(ConstantsValues.FAILED_TO_SEND_SMS);
            e.printStackTrace();
        }
    }

    /**
     * Joins the id and password with ";" and encodes the result; e.g. "7" and "ab" give "7;ab",
     * encoded as "NzthYg==" followed by the newline that Base64.DEFAULT appends.
     */
    private String getChangePasswordMessage(String technicianId, String password) {
        String message = "";
        message += technicianId + ";";
        message += password;
        return encode(message);
    }

    /**
     * The result keeps "dtLab;34;" in plain text in front of the encoded body, e.g.
     * "dtLab;34;NzthYg==" plus a newline for the example above.
     */
    private String getTextChangePasswordSMS(String technicianId, String password) {
        String textSMS = "";
        textSMS += "dtLab" + ";";
        textSMS += 34 + ";";
        textSMS += getChangePasswordMessage(technicianId, password);
        return textSMS;
    }

    private String getChangeLoginMessage(String technicianId, String login) {
        String message = "";
        message += technicianId + ";";
        message += login;
        return encode(message);
    }

    private String getTextChangeLoginSMS(String technicianId, String login) {
        String textSMS = "";
        textSMS += "dtLab" + ";";
        // 38 is the only field that differs from the password text's layout.
        textSMS += 38 + ";";
        textSMS += getChangeLoginMessage(technicianId, login);
        return textSMS;
    }


    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * which happens when a receiver has already removed itself or its registration never
     * completed; that case is ignored here.
     */
    private void unregisterQuietly(BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * getBytes uses the platform default charset, and Base64.DEFAULT adds line breaks, including
     * one at the end, so the encoded string is longer than the bare Base64 characters.
     */
    private String encode(String originalInput) {
        return Base64.encodeToString(originalInput.getBytes(), Base64.DEFAULT);
    }
}
