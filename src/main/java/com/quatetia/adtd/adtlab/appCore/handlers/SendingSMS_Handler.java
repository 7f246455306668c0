/*
 * Turns an SMS send result code, carried in msg.what, into user feedback on the main thread.
 * Activity.RESULT_OK shows a "wait for sync" toast. Each SmsManager error code and each of the two
 * app-defined codes shows its own failure toast. For null PDU, "cannot send" and "failed to send",
 * it also sets the need-show-sync-message preference flag, so later code can tell the sync did not
 * go through. Codes without a case are logged and otherwise ignored.
 */
package com.quatetia.adtd.adtlab.appCore.handlers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;

public class SendingSMS_Handler extends Handler {
    Context context;

    public SendingSMS_Handler(Context context) {
        // Binding to the main looper means the toasts run on the UI thread, whichever thread built
        // or posts to this handler.
        super(Looper.getMainLooper());
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Log.d("GSMSyncHelper", "SendingSMS_Handler handleMessage(Message msg =" + msg);
        switch (msg.what) {
            case Activity.RESULT_OK: {
                // Only this toast uses the application context; the failure toasts use the context
                // passed in.
                Toast.makeText(context.getApplicationContext(), R.string.wait_synch, Toast.LENGTH_LONG).show();
                break;

            }


            case SmsManager.RESULT_ERROR_GENERIC_FAILURE: {
                Log.d("GSMSyncHelper", "RESULT_ERROR_GENERIC_FAILURE");
                Toast.makeText(context, R.string.synchronization_failure, Toast.LENGTH_LONG).show();
                break;
            }
            case SmsManager.RESULT_ERROR_RADIO_OFF: {
                Toast.makeText(context, "Radio off", Toast.LENGTH_LONG).show();
                break;
            }
            // Unlike generic failure, radio off and no service, this case also sets the
            // sync-message flag.
            case SmsManager.RESULT_ERROR_NULL_PDU:
                SharedPreferenceHelper.setNeedShowSyncMessage(context, true);
                Toast.makeText(context, "Null PDU", Toast.LENGTH_LONG).show();
                break;
            case SmsManager.RESULT_ERROR_NO_SERVICE: {
                Toast.makeText(context, "No service", Toast.LENGTH_LONG).show();
                break;
            }

            // The app-defined codes must differ from the SmsManager and RESULT_OK values, because
            // duplicate case labels do not compile.
            case ConstantsValues.CAN_NOT_SEND_SMS: {
                SharedPreferenceHelper.setNeedShowSyncMessage(context, true);
                Toast.makeText(context, "Cannot send SMS", Toast.LENGTH_LONG).show();
                break;
            }
            case ConstantsValues.FAILED_TO_SEND_SMS: {
                SharedPreferenceHelper.setNeedShowSyncMessage(context, true);
                Toast.makeText(context, "Failed to send SMS", Toast.LENGTH_LONG).show();
                break;
            }
        }
    }
}
