/*
 * Runs the discovering side of a Nearby Connections sync. Construction starts discovery, and the
 * first endpoint whose service id matches stops discovery and gets a connection request. The first
 * payload on the connection goes to the sync task as the server's opening message, and later
 * payloads go to the base class. A timer started once discovery succeeds bounds the wait: the
 * first timeout switches Bluetooth off and re-arms the timer, and a later one abandons the sync,
 * either silently or through a dialog. Outcomes are posted as SyncEvent objects on the default
 * EventBus and sent as broadcasts.
 */
package com.quatetia.adtd.adtlab.appCore.nearby_sync;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.nearby.connection.DiscoveredEndpointInfo;
import com.google.android.gms.nearby.connection.DiscoveryOptions;
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.NearbySyncTask;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nsd.NsdClientHelper;
import com.quatetia.adtd.adtlab.appCore.receivers.BluetoothStateChangedReceiver;
import com.quatetia.adtd.adtlab.appCore.utils.SyncEvent;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class NearbyConnectionClient extends NearbyConnection {
    /**
     * Set by the first onReceive call, so only the first payload is treated as the server's
     * opening message.
     */
    private boolean isDetailIdReceived = false;

    /**
     * Shared by both timeout paths. While false, the next timeout switches Bluetooth off and
     * retries; once true, the next timeout gives up.
     */
    private boolean isBluetoothReenabled = false;
    /**
     * Private and only ever set to true in this class, so a connection failure is retried through
     * fresh discovery at most once per client.
     */
    private boolean attemptConnectionAlreadyTried = false;

    public NearbyConnectionClient(NearbySyncTask nearbySyncTask) {
        super(nearbySyncTask);
        // Discovery begins as soon as the object is built; there is no separate start call.
        startDiscovering();
    }

    /**
     * Starts discovering. Advertised endpoints will start showing up in
     * {@link EndpointDiscoveryCallback#onEndpointFound(String, DiscoveredEndpointInfo)}.
     */
    private void startDiscovering() {
        Log.d("Nearby", "startDiscovering()");
        // Set before the request is sent, so isDiscovering reports true while the start is
        // pending; the failure listener clears it again.
        mIsDiscovering = true;

        // Endpoints from an earlier round are dropped, since a retry after a failed connection
        // calls this method again.
        mDiscoveredEndpoints.clear();
        mConnectionsClient
                .startDiscovery(
                        getServiceId(),
                        new EndpointDiscoveryCallback() {
                            @Override
                            public void onEndpointFound(String endpointId, DiscoveredEndpointInfo info) {
                                Log.d("Nearby", String.format("onEndpointFound(endpointId=%s, serviceId=%s, endpointName=%s)", endpointId, info.getServiceId(), info.getEndpointName()));

                                // Endpoints advertising a different service id are only logged and
                                // ignored.
                                if (getServiceId().equals(info.getServiceId())) {
                                    Endpoint endpoint = new Endpoint(endpointId, info.getEndpointName());
                                    mDiscoveredEndpoints.put(endpointId, endpoint);
                                    onEndpointDiscovered(endpoint);
                                }
                            }

                            @Override
                            public void onEndpointLost(String endpointId) {
                                Log.d("Nearby", String.format("onEndpointLost(endpointId=%s)", endpointId));
                            }
                        },
                        new DiscoveryOptions(getStrategy()))
                .addOnSuccessListener(
                        new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unusedResult) {
                                // The discovery timeout starts only once the platform confirms
                                // that discovery is running, not when the request is made.
                                onDiscoveryStarted();
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                mIsDiscovering = false;
                                Log.d("Nearby", "startDiscovering() failed.", e);
                                onDiscoveryFailed();
                            }
                        });
    }

    /** Stops discovery. */
    @Override
    public void stopDiscovering() {
        Log.d("Nearby", "STOP DISCOVERY");
        mIsDiscovering = false;
        // Every stop posts DISCOVERY_STOPPED, including the stop after a failed start, so in that
        // case listeners see it right after DISCOVERY_FAILED.
        EventBus.getDefault().post(new SyncEvent(ConstantsValues.DISCOVERY_STOPPED));
        mConnectionsClient.stopDiscovery();
    }

    @Override
    public boolean isDiscovering() {
        return mIsDiscovering;
    }

    /**Called when we start discovering devices.*/
    @Override
    protected void onDiscoveryStarted() {
        Log.d("Nearby", "DISCOVERY STARTED");
        startDiscoveryTimerTask();
        EventBus.getDefault().post(new SyncEvent(ConstantsValues.DISCOVERY_STARTED));
    }

    /**Called when caught in an error connection when search devices.*/
    @Override
    protected void onDiscoveryFailed() {
        Log.d("Nearby", "DISCOVERY FAILED");
        EventBus.getDefault().post(new SyncEvent(ConstantsValues.DISCOVERY_FAILED));
        stopDiscovering();
        // Sent through LocalBroadcastManager, so only receivers registered in this process for
        // this action see the recreate request.
        Intent intent = new Intent("com.quatetia.adtd.adtlab.appCore.service.NearbyActiveService");
        intent.putExtra("nearby_service_action", ConstantsValues.NEARBY_ADVERTISING_NEED_RECREATE);
        LocalBroadcastManager.getInstance(ADTD_Application.getContext()).sendBroadcast(intent);
    }

    /** Called when device is discovered and need to connect. */
    private void onEndpointDiscovered(Endpoint endpoint) {
        // Stop discovering.
        if (mTimer != null) {
            // Cancelling the timeout first keeps it from switching Bluetooth off or abandoning the
            // sync while the connection attempt is under way.
            mTimer.cancel();
        }
        // Discovery is stopped before the connection request, so no further endpoints are pursued
        // in this round.
        stopDiscovering();
        // Connect automatically.
        connectToEndpoint(endpoint);
    }

    /**
     * Sends a connection request to the endpoint. Either {@link #onConnectionInitiated(Endpoint)}
     * or {@link #onConnectionFailed(Endpoint)} will be called once we've found out whether we
     * successfully connected.
     */
    private void connectToEndpoint(final Endpoint endpoint) {
        Log.d("Nearby", "Sending a connection request to endpoint " + endpoint);
        // Mark ourselves as connecting so we don't connect multiple times.
        mIsConnecting = true;
        // Ask to connect.
        mConnectionsClient
                .requestConnection(getName(), endpoint.getId(), mConnectionLifecycleCallback)
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.d("Nearby", "requestConnection() failed.", e);
                                // Only a failed request is handled here; a request that goes
                                // through continues in mConnectionLifecycleCallback.
                                mIsConnecting = false;
                                onConnectionFailed(endpoint);
                            }
                        });
    }

    @Override
    protected void onEndpointConnected(Endpoint endpoint) {
        EventBus.getDefault().post(new SyncEvent(ConstantsValues.DEVICE_CONNECTED));
    }

    @Override
    protected void onEndpointDisconnected(Endpoint endpoint) {
        // A disconnect ends this client's session by tearing down the sync task; no rediscovery
        // follows.
        onDestroy();
    }


    public void onDestroy() {
        if (nearbySyncTask != null) {
            nearbySyncTask.onDestroy();
        }
    }

    /**
     * Called when we fail to connect to the Endpoint.
     */
    @Override
    protected void onConnectionFailed(Endpoint endpoint) {
        // Example: the first failure sets the flag, drops all endpoints and rediscovers. A second
        // failure posts CONNECTION_FAILED and reports a non-SMS failure to the sync task.
        if (attemptConnectionAlreadyTried) {
            EventBus.getDefault().post(new SyncEvent(ConstantsValues.CONNECTION_FAILED));
            nearbySyncTask.jobAfterFailedSending(false);
        } else {
            attemptConnectionAlreadyTried = true;
            disconnectFromAllEndpoints();
            stopAllEndpoints();
            // Restarting discovery also re-arms the timeout once discovery is confirmed.
            startDiscovering();
        }
    }

    @Override
    protected void onReceive(Endpoint endpoint, Payload payload) {
        Log.d("Nearby","NearbyConnectionClient onReceive");
        // The first payload is taken as the serialized next detail id, which the server sends as
        // soon as a peer connects. Its raw bytes go to onServerConnected without being parsed
        // here.
        if (!isDetailIdReceived) {
            isDetailIdReceived = true;
            byte[] receivedBytes =payload.asBytes();
            nearbySyncTask.onServerConnected(receivedBytes);
        } else {
            super.onReceive(endpoint, payload);
        }
    }

    /**
     * Schedules the discovery timeout; when it fires, Bluetooth is re-enabled once
     * before the sync is given up.
     */
    public void startDiscoveryTimerTask() {
        // Cancelling any previous timer leaves only one timeout pending. A cancelled
        // java.util.Timer cannot schedule again, so a new one is created.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // With an activity, the dialog-based DiscoveryTimerTask handles the timeout; without one,
        // an anonymous task handles it without UI.
        if (nearbySyncTask.activity != null) {
            DiscoveryTimerTask discoveryTimerTask = new DiscoveryTimerTask(nearbySyncTask);
            mTimer.schedule(discoveryTimerTask, 10000L);
        } else {
            long DELAY = 10000L;
            TimerTask timerTask = new TimerTask() {

                // Registered for Bluetooth state changes just before the adapter is switched off.
                private final BroadcastReceiver mReceiver = new BluetoothStateChangedReceiver();

                @Override
                public void run() {
                    Log.e("Nearby", "timerTask  run()!!!!!!!!!!!!!!!!!!!!!!!!");
                    // A first timeout switches Bluetooth off and re-arms the timer; a second
                    // timeout gives up.
                    if (isBluetoothReenabled) {
                        stopTimer();
                    } else {
                        reEnableBluetooth();
                        isBluetoothReenabled =true;
                    }
                }

                private void stopTimer() {
                    if (isDiscovering()) {
                        stopDiscovering();
                    }
                    EventBus.getDefault().post(new SyncEvent(ConstantsValues.DISCOVERY_FAILED));
                    // false reports a plain failure; the SMS fallback (true) is only offered
                    // through the activity dialog.
                    nearbySyncTask.jobAfterFailedSending(false);
                }

                private void reEnableBluetooth() {
                    IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                    ADTD_Application.getContext().registerReceiver(mReceiver, filter);
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // The adapter is only switched off here; nothing in this method turns it back
                    // on.
                    if (mBluetoothAdapter.isEnabled()) {
                        mBluetoothAdapter.disable();
                    }
                    // Re-arming from the timer thread cancels the running Timer and creates a new
                    // one; the current run still finishes.
                    startDiscoveryTimerTask();
                }
            };
            // The 5-second wait applies only to calls made after the flag is set.
            // reEnableBluetooth re-arms the timer before run sets the flag, so that re-armed wait
            // is still 10 seconds.
            if (isBluetoothReenabled) DELAY = 5000;
            mTimer.schedule(timerTask, DELAY);
        }
    }

    /**
     * Notifies the sync task that all data has been received.
     */
    @Override
    public void allDataReceived() {
        // Uses the global Context.sendBroadcast rather than LocalBroadcastManager, so only
        // receivers registered with a Context get it.
        Intent intent = new Intent("com.quatetia.adtd.adtlab.appCore.wifi_sinch.wifi_tasks.NearbySyncTask");
        intent.putExtra("nearby_service_action", ConstantsValues.All_ELEMENTS_RECEIVED);
        ADTD_Application.getContext().sendBroadcast(intent);
    }

    /**
     * Timeout used when the sync task has an activity. It reads the outer isBluetoothReenabled
     * flag and calls outer methods to stop discovery or re-arm the timer.
     */
    class DiscoveryTimerTask extends TimerTask {

        NearbySyncTask task;
        private final BroadcastReceiver mReceiver = new BluetoothStateChangedReceiver();

        DiscoveryTimerTask(NearbySyncTask task) {
            this.task = task;
        }


        @Override
        public void run() {
            // TimerTask runs on the Timer thread, so dialog work is posted to the UI thread. A
            // missing or finishing activity abandons the sync directly.
            if (task.activity != null && !task.activity.isFinishing()) {
                task.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isBluetoothReenabled) {
                            boolean needShowGSMOption = false;
                            // Example: typeSync 2 or 5 shows the SMS option, while 3 or 4 hides
                            // it.
                            if (task.typeSync < 3 || task.typeSync > 4) {
                                needShowGSMOption = true;
                            }
                            if (task.activity != null) {
                                Log.d("DiscoveryTimerTask", "activity.isFinishing()" + task
                                        .activity.isFinishing());
                                if(task.activity.progressDialogWait != null &&
                                        task.activity.progressDialogWait.isShowing()){
                                    // The wait dialog is dismissed so it doesn't cover the choice
                                    // dialog; choosing to try again shows it again.
                                    task.activity.progressDialogWait.dismiss();
                                }
                                task.activity.showDialogCheckPairedDeviceConnection(new
                                        NsdClientHelper.OnChooseActionListener() {
                                            @Override
                                            public void onChooseTryAgain() {
                                                // Only the timeout is re-armed; discovery is not
                                                // restarted here.
                                                startDiscoveryTimerTask();
                                                task.activity.showProgressWait();
                                            }

                                            @Override
                                            public void onChooseTryLater() {
                                                stopDiscovering();
                                                task.jobAfterFailedSending(false);
                                            }

                                            @Override
                                            public void onChooseTryViaSMS() {
                                                stopDiscovering();
                                                // true selects the SMS fallback, where try later
                                                // passes false.
                                                task.jobAfterFailedSending(true);
                                            }
                                        }, needShowGSMOption);
                            } else {
                                // NOTE: No UI
                                Log.e("Nearby", "activity = null");
                                stopDiscovering();
                                task.jobAfterFailedSending(false);
                            }
                        } else {
                            // On the first timeout with an activity, no dialog is shown yet:
                            // Bluetooth is switched off and the timer is re-armed for another 10
                            // seconds.
                            reEnableBluetooth();
                            isBluetoothReenabled = true;
                        }
                    }
                });
            } else {
                // NOTE: No UI
                Log.e("Nearby", "activity = null");
                stopDiscovering();
                task.jobAfterFailedSending(false);
            }
        }

        private void reEnableBluetooth() {
            Log.e("REENABLE_BLUETOOTH", "REENABLE_BLUETOOTH !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!1");
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            ADTD_Application.getContext().registerReceiver(mReceiver, filter);
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.disable();
            }
            startDiscoveryTimerTask();
        }
    }

}
