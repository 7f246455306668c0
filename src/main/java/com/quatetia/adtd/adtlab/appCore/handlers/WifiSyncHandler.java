/*
 * Applies Wi-Fi discovery and service registration events, carried in msg.what, to the given
 * activity on the main thread. One event opens the activity's wait progress dialog and another
 * closes it. A registration event shows a "wait for sync" toast, and a registration failure shows
 * a failure toast through the activity. Unknown codes fall to the empty default and do nothing.
 */
package com.quatetia.adtd.adtlab.appCore.handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;

public class WifiSyncHandler extends Handler {
    public static final String TAG = "WifiSyncHandler";

    ADTD_Activity activity;

    public WifiSyncHandler(ADTD_Activity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        msg.getData().getString("msg");
        switch (msg.what) {
            // open the progress dialog
            case ConstantsValues.SHOW_PROGRESS_WAIT: {
                activity.showProgressWait();
                break;
            }
            // close the progress dialog
            case ConstantsValues.DISCOVERY_STOPPED: {
                // The null and isShowing checks make a stop event harmless when no dialog was
                // opened or it was already dismissed.
                if (activity.progressDialogWait != null && activity.progressDialogWait.isShowing()) {
                    activity.progressDialogWait.dismiss();

                }
                break;
            }
            // wait message
            case ConstantsValues.REGISTER_WIFI_SERVICE: {
                // The application context is used here, so this toast does not rely on the
                // activity reference.
                Toast.makeText(ADTD_Application.getContext(), R.string.wait_synch, Toast.LENGTH_LONG).show();
                break;
            }
            // error message
            case ConstantsValues.NSD_SERVICE_REGISTER_FAILED: {
                // The failure message goes through the activity's own toast helper instead of
                // Toast directly.
                activity.makeToast(R.string.synchronization_failure);
                break;
            }
            default:

        }
    }


}
