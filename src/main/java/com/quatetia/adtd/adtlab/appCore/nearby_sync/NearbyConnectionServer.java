/*
 * Runs the advertising side of a Nearby Connections sync. Construction starts advertising, and a
 * peer that connects is immediately sent a SyncElement carrying the next detail id. Advertising
 * then stays stopped until that peer disconnects. Advertising failures are reported, except when
 * two Bluetooth errors arrive in close succession: then Bluetooth is switched off, and advertising
 * resumes once BROADCAST_ACTION_BLUETOOTH_ENABLED is received. After a disconnect the server shows
 * a toast, refreshes the application and advertises again, so it serves one peer after another.
 */
package com.quatetia.adtd.adtlab.appCore.nearby_sync;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.nearby.connection.AdvertisingOptions;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.CacheSyncViaNearby;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncElement;
import com.quatetia.adtd.adtlab.appCore.receivers.BluetoothStateChangedReceiver;
import com.quatetia.adtd.adtlab.appCore.utils.ParcelableUtil;
import com.quatetia.adtd.adtlab.appCore.utils.SyncEvent;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class NearbyConnectionServer extends NearbyConnection {
    /**
     * The action bluetoothEnabledReceiver is registered for; receiving it is what lets advertising
     * resume after a Bluetooth restart.
     */
    public static final String BROADCAST_ACTION_BLUETOOTH_ENABLED = "com.quatetia.adtd.adtlab.appCore.nearby_sync.Bluetooth_enabled";
    /**
     * Time in milliseconds of the last Bluetooth advertising error; 0 means none has been recorded
     * yet.
     */
    private long lastFailedAdvertisingTime = 0;
    private final BluetoothStateChangedReceiver bluetoothDisabledReceiver = new
            BluetoothStateChangedReceiver();
    /**
     * Unregisters itself on the first broadcast, so each reEnableBluetooth call leads to at most
     * one restart of advertising.
     */
    private BroadcastReceiver bluetoothEnabledReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            context.unregisterReceiver(this);
            startAdvertising();
        }
    };


    public NearbyConnectionServer() {
        startAdvertising();
    }

    /**
     * Starts advertising. Incoming connections will be handled in {@link
     * #onConnectionInitiated(Endpoint)}.
     */
    void startAdvertising() {
        Log.d("Nearby", "startAdvertising()");
        // Set before the result arrives; the failure listener clears it.
        mIsAdvertising = true;
        final String localEndpointName = getName();
        Log.d("Nearby", "localEndpointName =" + localEndpointName + " " + "ServiceId =" +
                getServiceId());
        mConnectionsClient
                .startAdvertising(
                        localEndpointName,
                        getServiceId(),
                        mConnectionLifecycleCallback,
                        new AdvertisingOptions(getStrategy()))
                .addOnSuccessListener(
                        new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unusedResult) {
                                Log.d("Nearby", "Now advertising endpoint " + localEndpointName);
                                onAdvertisingStarted();
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                mIsAdvertising = false;
                                Log.d("Nearby", "startAdvertising() failed.", e);
                                // When advertising is already running, it is stopped and the code
                                // still falls through to onAdvertisingFailed below.
                                if (e.getMessage().contains("8001: STATUS_ALREADY_ADVERTISING")) {
                                    stopAdvertising();
                                } else if (e.getMessage().contains("8007: STATUS_BLUETOOTH_ERROR")) {
                                    long now = System.currentTimeMillis();
                                    if (lastFailedAdvertisingTime == 0) {
                                        lastFailedAdvertisingTime = now;
                                    } else {
                                        // Compared in whole seconds, so truncation shapes the
                                        // window. Errors at 1000 ms and 2900 ms give 2 - 1 = 1 and
                                        // restart Bluetooth, while errors at 999 ms and 2001 ms
                                        // give 2 - 0 = 2 and only record the new time.
                                        long nowSec = TimeUnit.MILLISECONDS.toSeconds(now);
                                        long lastTimeSec = TimeUnit.MILLISECONDS.toSeconds
                                                (lastFailedAdvertisingTime);
                                        // Two Bluetooth errors in quick succession: restart Bluetooth
                                        if ((nowSec - lastTimeSec) < 2) {
                                            reEnableBluetooth();
                                            // Returning skips onAdvertisingFailed;
                                            // bluetoothEnabledReceiver restarts advertising
                                            // instead.
                                            return;
                                        } else {
                                            lastFailedAdvertisingTime = now;
                                        }
                                    }
                                }
                                onAdvertisingFailed(e);
                            }
                        });
    }

    /** Stops advertising. */
    @Override
    public void stopAdvertising() {
        Log.d("Nearby", "STOP ADVERTISING");
        EventBus.getDefault().post(new SyncEvent(ConstantsValues.STOP_ADVERTISING));
        mIsAdvertising = false;
        mConnectionsClient.stopAdvertising();
    }

    @Override
    public boolean isAdvertising() {
        return mIsAdvertising;
    }

    @Override
    protected void onEndpointConnected(Endpoint endpoint) {
        Log.d("Nearby", "onEndpointConnected");
        // Advertising stays off while a peer is connected and resumes in onEndpointDisconnected.
        stopAdvertising();
        boolean isMainDevice = SharedPreferenceHelper.isMainDevice(ADTD_Application.getContext());
        int nextIdForSync = 0;
        // Example: on the main device with a stored last id of 41, the peer is sent "42". Any
        // other device sends "0".
        if (isMainDevice) {
            int lastId = SharedPreferenceHelper.getLastDetailIdForSync(ADTD_Application.getContext());
            nextIdForSync = ++lastId;
        }
        // Sent as the first payload, with -1 and null in the other fields, so the client reads it
        // as its opening message.
        SyncElement syncElement = new SyncElement(-1, ConstantsValues.NEXT_DETAIL_ID_RECEIVED, null, String.valueOf
                (nextIdForSync));
        byte[] bytes = ParcelableUtil.toByteArray(syncElement);
        Payload payload = Payload.fromBytes(bytes);
        Log.d("Nearby", "Send NextDetailIdForSync =" + nextIdForSync);
        send(payload);
    }

    @Override
    protected void onEndpointDisconnected(Endpoint endpoint) {
        Toast.makeText(ADTD_Application.getContext(), ADTD_Application.getContext().getString
                (R.string.toast_disconnected, endpoint.getName()), Toast.LENGTH_SHORT).show();
        Log.e("Nearby", "onEndpointDisconnected Server");
        playSignalEndSync();
        ADTD_Application.update();
        // Advertising resumes so the next peer can connect.
        startAdvertising();
    }

    @Override
    public void allDataReceived() {
        // After each complete transfer, the task is replaced by a fresh CacheSyncViaNearby built
        // with null arguments.
        nearbySyncTask = new CacheSyncViaNearby(ADTD_Application.getContext(), null, null);
    }

    private void reEnableBluetooth() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        bluetoothDisabledReceiver.needAction = 100;
        // The shared receiver gets its needAction value and is registered for Bluetooth state
        // changes before the adapter is switched off.
        ADTD_Application.getContext().registerReceiver(bluetoothDisabledReceiver, filter);
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.disable();
        }
        // Advertising resumes only when a BROADCAST_ACTION_BLUETOOTH_ENABLED broadcast arrives;
        // this method does not turn Bluetooth back on itself.
        IntentFilter filterBluetoothEnabled = new IntentFilter
                (BROADCAST_ACTION_BLUETOOTH_ENABLED);
        ADTD_Application.getContext().registerReceiver(bluetoothEnabledReceiver,
                filterBluetoothEnabled);
    }

}
