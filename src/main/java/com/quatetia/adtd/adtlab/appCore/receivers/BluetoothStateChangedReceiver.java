/*
 * Reacts to Bluetooth adapter state changes. When the adapter turns off, it asks to enable it
 * again; when it turns on, it sends the Bluetooth_enabled broadcast with BLUETOOTH_ENABLED in
 * nsd_service_action. needAction picks the state after which the receiver unregisters itself from
 * the Context, so it must have been registered through a Context at run time, or
 * unregisterReceiver throws.
 */
package com.quatetia.adtd.adtlab.appCore.receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;

public class BluetoothStateChangedReceiver extends BroadcastReceiver{
    private static final String TAG = "BluetoothReceiver";

    public static final int ACTION_ENABLED = 100;
    public static final int ACTION_DISABLED = 101;

    /**
     * Starts as 101, ACTION_DISABLED, so by default the receiver removes itself on the first
     * STATE_OFF.
     */
    public int needAction = 101;

    @Override public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // getAction must be non-null here, as equals is called on it.
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    // bluetooth is off
                    Log.e(TAG, "BluetoothStateChangedReceiver onReceive STATE_OFF");
                    if(needAction == ACTION_DISABLED) context.unregisterReceiver(this);
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // Enabling again reverts an off state; with ACTION_DISABLED the receiver has
                    // already unregistered and will not see the STATE_ON that follows.
                    if (!mBluetoothAdapter.isEnabled()) {
                        Log.e(TAG, "BluetoothStateChangedReceiver mBluetoothAdapter.enable()");
                        mBluetoothAdapter.enable();
                    }


                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    // bluetooth is turning off
                    Log.e(TAG, "BluetoothStateChangedReceiver onReceive STATE_TURNING_OFF");

                    break;
                case BluetoothAdapter.STATE_ON:
                    // bluetooth is on
                    if(needAction == ACTION_ENABLED) context.unregisterReceiver(this);
                    Log.e(TAG, "BluetoothStateChangedReceiver onReceive STATE_ON");
                    Intent mIntent = new Intent("com.quatetia.adtd.adtlab.appCore.nearby_sync.Bluetooth_enabled");
                    mIntent.putExtra("nsd_service_action", ConstantsValues.BLUETOOTH_ENABLED);
                    context.sendBroadcast(mIntent);

                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    // bluetooth is turning on
                    Log.e(TAG, "BluetoothStateChangedReceiver onReceive STATE_TURNING_ON");

                    break;
            }
        }
    }
}
