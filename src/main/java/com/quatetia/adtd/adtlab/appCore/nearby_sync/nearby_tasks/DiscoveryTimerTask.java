/*
 * When the timer fires, this task restarts Bluetooth on the activity's UI thread, dismisses the
 * wait dialog and asks the user how to go on after no paired device answered. Choosing to try
 * again restarts the client's discovery timer and shows the wait dialog again. The other two
 * choices stop discovery and hand control to the sync task's failure handler, passing whether an
 * SMS fallback was chosen.
 */
package com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbyConnectionClient;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nsd.NsdClientHelper;
import com.quatetia.adtd.adtlab.appCore.receivers.BluetoothStateChangedReceiver;

import java.util.TimerTask;

public class DiscoveryTimerTask extends TimerTask{
    NearbySyncTask task;
    NearbyConnectionClient helper;
    private final BroadcastReceiver mReceiver = new BluetoothStateChangedReceiver();

    public DiscoveryTimerTask (NearbySyncTask syncTask,  NearbyConnectionClient helper){
        task = syncTask;
        this.helper = helper;
    }

    @Override
    public void run() {

        // TimerTask runs on the timer's own thread, so every dialog call is posted to the UI
        // thread.
        task.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reEnableBluetooth();
                boolean needShowGSMOption = false;
                // The SMS option is hidden only for sync types 3 and 4; for example, type 3 gives
                // false and type 5 gives true.
                if (task.typeSync < 3 || task.typeSync > 4) {
                    needShowGSMOption = true;
                }
                if (task.activity !=  null) {
                    Log.d("DiscoveryTimerTask", "activity.isFinishing()" + task.activity.isFinishing());
                    if (task.activity.progressDialogWait != null && task.activity.progressDialogWait.isShowing()) {
                        task.activity.progressDialogWait.dismiss();
                    }
                    task.activity.showDialogCheckPairedDeviceConnection(new NsdClientHelper.OnChooseActionListener() {
                        @Override
                        public void onChooseTryAgain() {
                            // Retrying reuses the same client, so discovery and its timeout start
                            // over from the user's choice.
                            helper.startDiscoveryTimerTask();
                            task.activity.showProgressWait();
                        }

                        @Override
                        public void onChooseTryLater() {
                            helper.stopDiscovering();
                            // Passing false tells the failure handler not to fall back to SMS; the
                            // SMS choice below passes true.
                            task.jobAfterFailedSending(false);
                        }

                        @Override
                        public void onChooseTryViaSMS() {
                            helper.stopDiscovering();
                            task.jobAfterFailedSending(true);
                        }
                    }, needShowGSMOption);
                }
            }
        });
    }

    /**
     * Registers the shared state-change receiver on the application context before disabling the
     * adapter, so the receiver sees the resulting Bluetooth state broadcast. Only the disable step
     * happens here, and only if the adapter is currently on.
     */
    private void reEnableBluetooth(){
        Log.e("REENABLE_BLUETOOTH","REENABLE_BLUETOOTH !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!1");
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        ADTD_Application.getContext().registerReceiver(mReceiver, filter);
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.disable();
        }
    }
}
