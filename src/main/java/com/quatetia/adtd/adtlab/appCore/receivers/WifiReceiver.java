/*
 * Declares a broadcast receiver whose onReceive ignores every intent and does nothing.
 */
package com.quatetia.adtd.adtlab.appCore.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WifiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
