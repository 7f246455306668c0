/*
 * Runs peer-to-peer sync over the Nearby Connections client. Each incoming connection request is
 * stored as pending and accepted automatically. The result then moves the endpoint into the
 * established map or reports a failure. Payloads go to every established endpoint, and a sent
 * payload is recorded once the send task succeeds. A successful transfer update clears that
 * record, and when none remain the NearbySyncTask is told the sending finished; a failed transfer
 * resends the payload. Received payloads are held until their transfer completes, then files are
 * copied to disk and byte payloads go to NearbySyncHelper, with progress reported through EventBus
 * SyncEvents and local broadcasts.
 */
package com.quatetia.adtd.adtlab.appCore.nearby_sync;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.SimpleArrayMap;
import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.ConnectionInfo;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;
import com.google.android.gms.nearby.connection.ConnectionsClient;
import com.google.android.gms.nearby.connection.ConnectionsStatusCodes;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import com.google.android.gms.nearby.connection.Strategy;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.NearbySyncTask;
import com.quatetia.adtd.adtlab.appCore.utils.CopyFilesHelper;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;
import com.quatetia.adtd.adtlab.appCore.utils.SyncEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;

public abstract class NearbyConnection{
    public static final String TAG = "Nearby";
    protected static final int REQUEST_CODE_REQUIRED_PERMISSIONS = 1;
    /**
     * P2P_STAR lets one device connect to several others at once, in a hub-and-spoke layout.
     */
    private static final Strategy STRATEGY = Strategy.P2P_STAR;
    /**
     * Runtime permissions that Nearby needs for Bluetooth, Wi-Fi and coarse location;
     * getRequiredPermissions returns this array.
     */
    protected static final String[] REQUIRED_PERMISSIONS =
            new String[] {
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
    protected State mState = State.UNKNOWN;
    /**
     * Endpoints wait here, keyed by id, from onConnectionInitiated until onConnectionResult takes
     * them out.
     */
    private final Map<String, Endpoint> mPendingConnections = new HashMap<>();
    /**
     * Connected endpoints by id; send targets every key in this map.
     */
    private final Map<String, Endpoint> mEstablishedConnections = new HashMap<>();
    final Map<String, Endpoint> mDiscoveredEndpoints = new HashMap<>();
    /**
     * Keyed by payload id. An entry is added only after sendPayload's task succeeds and is removed
     * on a SUCCESS or FAILURE transfer update. The map becoming empty is the signal that a batch
     * was delivered.
     */
    public final SimpleArrayMap<Long, Payload> sentPayloads = new SimpleArrayMap<>();
    /**
     * Payloads received from peers wait here until their transfer update reports SUCCESS, because
     * a file or stream may still be arriving when onPayloadReceived fires.
     */
    private final SimpleArrayMap<Long, Payload> incomingPayloads = new SimpleArrayMap<>();
    /**
     * Maps a file payload id to the path the file should be saved under; handleReceivedPayload
     * reads each entry once and removes it.
     */
    final SimpleArrayMap<Long, String> filePayloadFilenames = new SimpleArrayMap<>();
    boolean mIsConnecting = false;
    boolean mIsDiscovering = false;
    boolean mIsAdvertising = false;
    private String mName;
    protected boolean isWifiSyncEnabled;
    ConnectionsClient mConnectionsClient;
    public Timer mTimer;
    NearbySyncTask nearbySyncTask;
    final ConnectionLifecycleCallback mConnectionLifecycleCallback =
            new ConnectionLifecycleCallback() {
                @Override
                public void onConnectionInitiated(String endpointId, ConnectionInfo connectionInfo) {
                    Log.d(TAG,
                            String.format(
                                    "onConnectionInitiated(endpointId=%s, endpointName=%s)",
                                    endpointId, connectionInfo.getEndpointName()));
                    Endpoint endpoint = new Endpoint(endpointId, connectionInfo.getEndpointName());
                    // Stored so onConnectionResult can find the Endpoint again by id.
                    mPendingConnections.put(endpointId, endpoint);
                    NearbyConnection.this.onConnectionInitiated(endpoint);
                }

                @Override
                public void onConnectionResult(String endpointId, ConnectionResolution result) {
                    Log.d(TAG,
                            String.format("onConnectionResponse(endpointId=%s, result=%s)", endpointId, result));
                    // Cleared on success and on failure alike, so isConnecting is false once any
                    // result arrives.
                    mIsConnecting = false;
                    if (!result.getStatus().isSuccess()) {
                        Log.d(TAG,
                                String.format(
                                        "Connection failed. Received status %s.",
                                        NearbyConnection.toString(result.getStatus())));
                        // remove returns null when no pending endpoint was recorded for this id,
                        // and that null is passed on.
                        NearbyConnection.this.onConnectionFailed(mPendingConnections.remove(endpointId));
                    } else {
                        NearbyConnection.this.connectedToEndpoint(mPendingConnections.remove(endpointId));
                    }
                }

                @Override
                public void onDisconnected(String endpointId) {
                    // Only endpoints that finished connecting trigger disconnectedFromEndpoint;
                    // any other id is just logged.
                    if (!mEstablishedConnections.containsKey(endpointId)) {
                        Log.d(TAG, "Unexpected disconnection from endpoint " + endpointId);
                    } else {
                        disconnectedFromEndpoint(mEstablishedConnections.get(endpointId));
                    }
                }
            };
    private final PayloadCallback mPayloadCallback =
            new PayloadCallback() {
                @Override
                public void onPayloadReceived(String endpointId, Payload payload) {
                    Long payloadId = payload.getId();
                    Log.d(TAG, "PAYLOAD RECEIVED PAYLOAD ID = " + payloadId);
                    Log.d(TAG, String.format("onPayloadReceived(endpointId=%s, payload=%s)", endpointId, payload));
                    // The endpoint is looked up among established connections and may be null; the
                    // base onReceive ignores it and only stores the payload.
                    NearbyConnection.this.onReceive(mEstablishedConnections.get(endpointId), payload);
                }

                @Override
                public void onPayloadTransferUpdate(String endpointId, PayloadTransferUpdate update) {
                    Long payloadId = update.getPayloadId();
                    Payload payload;
                    Log.d(TAG, "TRANSFER UPDATE PAYLOAD ID = " + payloadId);
                    if (update.getStatus() == PayloadTransferUpdate.Status.IN_PROGRESS) {
                        Log.d(TAG, "STATUS.IN_PROGRESS =" + payloadId);
                    }
                    // The same callback reports transfers in both directions, so on SUCCESS both
                    // the incoming and the sent maps are checked for this id.
                    if (update.getStatus() == PayloadTransferUpdate.Status.SUCCESS) {
                        Log.d(TAG, "STATUS.SUCCESS =" + payloadId);
                        Log.d(TAG, "incomingPayloads.size() =" + incomingPayloads.size());
                        Log.d(TAG, "incomingPayloads.REMOVE(payloadId) =" + payloadId);
                        Payload incomingPayload = incomingPayloads.remove(payloadId);
                        if (incomingPayload != null) {
                            Log.d(TAG, "payload =" + incomingPayload);
                            handleReceivedPayload(incomingPayload);
                        } else {
                            Log.d(TAG, "payload = null");
                        }
                        Log.d(TAG, "sentPayloads.remove SIZE =" + sentPayloads.size());
                        payload = sentPayloads.remove(payloadId);
                        Log.d(TAG, "AFTER sentPayloads.remove SIZE =" + sentPayloads.size());
                        if (payload != null) {
                            Log.d(TAG, "SEND PAYLOAD != null");
                            // Completion is reported once per batch. Example: after sending A, B
                            // and C, the SUCCESS updates for A and B leave sizes 2 and 1, and only
                            // C's brings the size to 0 and calls handleSentPayload.
                            if (sentPayloads.size() == 0) {
                                handleSentPayload();
                            }
                        }
                    } else if (update.getStatus() == PayloadTransferUpdate.Status.FAILURE) {
                        Log.d(TAG, "STATUS.FAILURE =" + payloadId);
                        // A failed outgoing payload is sent again to all established endpoints,
                        // and a successful resend records it in sentPayloads again.
                        payload = sentPayloads.remove(payloadId);
                        if (payload != null) {
                            Log.d(TAG, "SEND PAYLOAD AGAIN");
                            send(payload);
                        }
                    }
                }
            };
    /**
     * Each instance gets a random five-digit name. It reads the Wi-Fi sync preference, which
     * getServiceId uses later, and gets a client from the application context.
     */
    NearbyConnection() {
        this.mName = generateRandomName();
        this.isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
        this.mConnectionsClient = Nearby.getConnectionsClient(ADTD_Application.getContext());
    }

    /**
     * Links the task and this connection both ways, so the task can reach the connection and
     * handleSentPayload can call back into the task.
     */
    NearbyConnection(NearbySyncTask nearbySyncTask) {
        this();
        this.nearbySyncTask = nearbySyncTask;
        nearbySyncTask.nearbyConnection = this;
    }

    public abstract void allDataReceived();

    void onAdvertisingStarted() {
        Log.d(TAG, "ADVERTISING successfully STARTED");
        EventBus.getDefault().post(new SyncEvent(ConstantsValues.NEARBY_ADVERTISING_STARTED));
        Intent nearbyStartSyncServiceIntent = new Intent("com.quatetia.adtd.adtlab.appCore.service.NearbyActiveService");
        nearbyStartSyncServiceIntent.putExtra("nearby_service_action", ConstantsValues.NEARBY_ADVERTISING_STARTED);
        LocalBroadcastManager.getInstance(ADTD_Application.getContext()).sendBroadcast(nearbyStartSyncServiceIntent);
    }

    /**
     * Saves a flag saying a sync is needed once advertising starts, then asks the service, by
     * local broadcast, to recreate advertising.
     */
    void onAdvertisingFailed(Exception e) {
        Log.d(TAG, "ADVERTISING FAILED");
        EventBus.getDefault().post(new SyncEvent(ConstantsValues.NEARBY_ADVERTISING_FAILED));
        Log.e(TAG, "e.getLocalizedMessage() =" + e.getLocalizedMessage() + " e.getMessage() =" + e.getMessage());
        SharedPreferenceHelper.setNeedSyncAfterStartAdvertising(ADTD_Application.getContext(), true);
        Intent nearbyStartSyncServiceIntent = new Intent("com.quatetia.adtd.adtlab.appCore.service.NearbyActiveService");
        nearbyStartSyncServiceIntent.putExtra("nearby_service_action", ConstantsValues.NEARBY_ADVERTISING_NEED_RECREATE);
        LocalBroadcastManager.getInstance(ADTD_Application.getContext()).sendBroadcast(nearbyStartSyncServiceIntent);
    }

    private void onConnectionInitiated(Endpoint endpoint) {
        // Automatically accept the connection.
        acceptConnection(endpoint);
    }

    /** Accepts a connection request. */
    private void acceptConnection(final Endpoint endpoint) {
        // Accepting with mPayloadCallback sends every payload from this endpoint to that callback.
        // A failure here is only logged.
        mConnectionsClient.acceptConnection(endpoint.getId(), mPayloadCallback)
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.d(TAG, "acceptConnection() failed.", e);
                            }
                        });
    }

    /** Rejects a connection request. */
    private void rejectConnection(Endpoint endpoint) {
        mConnectionsClient
                .rejectConnection(endpoint.getId())
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.d(TAG, "rejectConnection() failed.", e);
                            }
                        });
    }

    public boolean isDiscovering() {
        return mIsDiscovering;
    }

    protected void onDiscoveryStarted() {
        // To be overridden by subclasses.
    }

    protected void onDiscoveryFailed() {
        // To be overridden by subclasses.
    }


    public void stopDiscovering() {}

    /** Disconnects from the given endpoint. */
    protected void disconnect(Endpoint endpoint) {
        // The id is removed at once. If an onDisconnected callback then arrives for it, it is
        // logged as unexpected and onEndpointDisconnected does not run.
        mConnectionsClient.disconnectFromEndpoint(endpoint.getId());
        mEstablishedConnections.remove(endpoint.getId());
    }

    /** Disconnects from all currently connected endpoints. */
    public void disconnectFromAllEndpoints() {
        // The map is cleared after the loop, so it is not changed while its values are being
        // iterated.
        for (Endpoint endpoint : mEstablishedConnections.values()) {
            mConnectionsClient.disconnectFromEndpoint(endpoint.getId());
        }
        mEstablishedConnections.clear();
    }

    /** Resets and clears all state in Nearby Connections. */
    public void stopAllEndpoints() {
        Log.d(TAG, "stopAllEndpoints");
        // Also resets the advertising, discovery and connecting flags and empties all three
        // endpoint maps, so the connection state here starts over.
        mConnectionsClient.stopAllEndpoints();
        mIsAdvertising = false;
        mIsDiscovering = false;
        mIsConnecting = false;
        mDiscoveredEndpoints.clear();
        mPendingConnections.clear();
        mEstablishedConnections.clear();
    }

    protected final boolean isConnecting() {
        return mIsConnecting;
    }

    private void connectedToEndpoint(Endpoint endpoint) {
        Log.d(TAG, "DEVICE CONNECTED");
        Log.d(TAG, String.format("connectedToEndpoint(endpoint=%s)", endpoint));
        // The endpoint is registered before onEndpointConnected runs, so subclasses already see it
        // in getConnectedEndpoints and send already reaches it.
        mEstablishedConnections.put(endpoint.getId(), endpoint);
        onEndpointConnected(endpoint);
    }

    private void disconnectedFromEndpoint(Endpoint endpoint) {
        Log.d(TAG, "DEVICE DISCONNECTED");
        Log.d(TAG, String.format("disconnectedFromEndpoint(endpoint=%s)", endpoint));
        mEstablishedConnections.remove(endpoint.getId());
        onEndpointDisconnected(endpoint);
    }

    protected void onConnectionFailed(Endpoint endpoint) {
        EventBus.getDefault().post(new SyncEvent(ConstantsValues.CONNECTION_FAILED));
    }

    protected void onEndpointConnected(Endpoint endpoint) {}

    protected void onEndpointDisconnected(Endpoint endpoint) {}

    /**
     * Returns a new set, so callers can change it without touching the internal map; Endpoint
     * equality is by id alone.
     */
    protected Set<Endpoint> getDiscoveredEndpoints() {
        Set<Endpoint> endpoints = new HashSet<>();
        endpoints.addAll(mDiscoveredEndpoints.values());
        return endpoints;
    }

    protected Set<Endpoint> getConnectedEndpoints() {
        Set<Endpoint> endpoints = new HashSet<>();
        endpoints.addAll(mEstablishedConnections.values());
        return endpoints;
    }

    public void stopAdvertising() {

    }

    public boolean isAdvertising() {
        return mIsAdvertising;
    }

    public void send(Payload payload) {
        // Broadcasts to every established endpoint; with none connected, the list passed to
        // sendPayload is empty.
        send(payload, mEstablishedConnections.keySet());
    }

    /**
     * Recording the payload only in the success listener means the transfer callback can match it
     * by id. A failure posts SENT_FAILURE and calls the task's onSentFailure when a task is set.
     */
    private void send(final Payload payload, Set<String> endpoints) {
        Log.e(TAG, "SEND PAYLOAD =" + payload.getId() + " type =" + payload.getType());
        mConnectionsClient
                .sendPayload(new ArrayList<>(endpoints), payload)
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.d(TAG, "sendPayload() failed.", e);
                                EventBus.getDefault().post(new SyncEvent(ConstantsValues.SENT_FAILURE));
                                if (nearbySyncTask != null) {
                                    nearbySyncTask.onSentFailure();
                                }
                            }
                        })
                .addOnSuccessListener(
                        new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Log.e(TAG, "SENT SUCCESS PAYLOAD ID = " + payload.getId());
                                sentPayloads.put(payload.getId(), payload);
                            }
                        });
    }

    protected void onReceive(Endpoint endpoint, Payload payload) {
        Log.e(TAG, "RECEIVE incomingPayloads.PUT ID =" + payload.getId());
        // Held until the SUCCESS transfer update, then passed to handleReceivedPayload.
        incomingPayloads.put(payload.getId(), payload);
    }

    /**
     * Posts DATA_RECEIVED for every completed incoming payload. FILE payloads are copied to disk
     * and BYTES payloads go to NearbySyncHelper. Any other type gets only the event.
     */
    private void handleReceivedPayload(Payload payload) {
        Log.d(TAG, "handleReceivedPayload");
        EventBus.getDefault().post(new SyncEvent(ConstantsValues.DATA_RECEIVED));
        if (payload.getType() == Payload.Type.FILE) {
            Log.d(TAG, "onPayloadTransferUpdate FILE !!!!!!!!!!!!!!!!!");
            // Removing the entry means each stored name is used only once.
            String newFilename = filePayloadFilenames.remove(payload.getId());
            Log.d(TAG, "newFilename =" + newFilename);
            java.io.File payloadFile = payload.asFile().asJavaFile();
            try {
                Log.e(TAG, "RECEIVED FILE PATH =" + newFilename);
                // Example: a stored name "/x/y/Received_ADTDLocal.db" becomes
                // "Received_ADTDLocal.db", the file is copied to
                // DB_DIRECTORY/Received_ADTDLocal.db, and the DB_RECEIVED event carries that bare
                // name.
                if (newFilename.contains("Received_ADTDLocal.db")) {
                    // Only the name is kept, so the database lands in the database directory.
                    newFilename = new java.io.File(newFilename).getName();
                    Log.e(TAG, "RECEIVED DB PATH =" + newFilename);
                    Log.e(TAG, "LOCAL DB PATH =" + FilePaths.TEMP_DB_NAME);
                    java.io.File dbFile = new java.io.File(FilePaths.DB_DIRECTORY + java.io.File.separator + newFilename);
                    // A received database is stored in the database directory:
                    CopyFilesHelper copyFilesHelper = new CopyFilesHelper();
                    copyFilesHelper.copyDirectory(payloadFile, dbFile);
                    SyncEvent event = new SyncEvent(ConstantsValues.DB_RECEIVED);
                    event.setMessage(newFilename);
                    EventBus.getDefault().post(event);
                } else {
                    java.io.File to = new java.io.File(newFilename);
                    // Any other file is copied to the path it was sent with, if that lies in the
                    // app's files directory:
                    if (!to.getCanonicalPath().startsWith(new java.io.File(FilePaths.FILES_DIRECTORY).getCanonicalPath() + java.io.File.separator)) {
                        throw new IOException("Outside the files directory: " + newFilename);
                    }
                    CopyFilesHelper copyFilesHelper = new CopyFilesHelper();
                    copyFilesHelper.copyDirectory(payloadFile, to);
                }
            } catch (IOException e) {
                // Copy errors and rejected paths are only printed; no SyncEvent is posted for
                // them.
                e.printStackTrace();
            }
        } else if (payload.getType() == Payload.Type.BYTES) {
            NearbySyncHelper.handleData(payload, this);
        }
    }

    private void handleSentPayload() {
        Log.d(TAG, "handleSentPayload");
        if (nearbySyncTask != null) {
                Log.d(TAG, "nearbySyncTask != null");
            // For a full database sync, DB_DELIVERED is posted before the task's onSentSuccess
            // runs.
            if (nearbySyncTask.typeSync == ConstantsValues.TYPE_SYNC_FULL_DB) {
                    EventBus.getDefault().post(new SyncEvent(ConstantsValues.DB_DELIVERED));
            }
            nearbySyncTask.onSentSuccess();
        } else {
            Log.e(TAG, "nearbySyncTask == NULL NULL ");
            // With no task attached, only ELEMENT_DELIVERED is posted.
            EventBus.getDefault().post(new SyncEvent(ConstantsValues.ELEMENT_DELIVERED));
        }
    }

    protected String[] getRequiredPermissions() {
        return REQUIRED_PERMISSIONS;
    }

    public enum State {
        UNKNOWN,
        SEARCHING,
        CONNECTED
    }

    /**
     * Equality and hash use only the id, so two Endpoints with the same id but different names
     * count as one in a set.
     */
    protected static class Endpoint {
        @NonNull
        private final String id;
        @NonNull
        private final String name;
        Endpoint(@NonNull String id, @NonNull String name) {
            this.id = id;
            this.name = name;
        }
        @NonNull
        public String getId() {
            return id;
        }
        @NonNull
        public String getName() {
            return name;
        }
        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof Endpoint)) {
                return false;
            }
            Endpoint other = (Endpoint) obj;
            return id.equals(other.id);
        }
        @Override
        public int hashCode() {
            return id.hashCode();
        }
        @Override
        public String toString() {
            return String.format("Endpoint{id=%s, name=%s}", id, name);
        }
    }

    protected String getName() { return mName; }

    /**
     * When Wi-Fi sync is enabled, the stored local server name is the service id; otherwise it is
     * a string resource followed by "DTLab". Advertising and discovering devices find each other
     * only under the same service id.
     */
    String getServiceId() {
        String serviceId;
        if (isWifiSyncEnabled) {
            serviceId = SharedPreferenceHelper.getLocalServerName(ADTD_Application.getContext());
        } else {
            serviceId = ADTD_Application.getContext().getString(R.string.nearby_service_id) + "DTLab";
        }
        return serviceId;
    }

    /**
     * Builds five independent digits from 0 to 9, for example "04719", keeping leading zeros
     * because it builds a string. Two devices can draw the same name.
     */
    private static String generateRandomName() {
        String name = "";
        Random random = new Random();
        for (int i = 0; i < 5; i++) {
            name += random.nextInt(10);
        }
        return name;
    }

    Strategy getStrategy() {
        return STRATEGY;
    }

    /**
     * Formats the status as its code in brackets followed by the status message, or, when the
     * message is null, the code's name from ConnectionsStatusCodes.
     */
    private static String toString(Status status) {
        return String.format(
                Locale.US,
                "[%d]%s",
                status.getStatusCode(),
                status.getStatusMessage() != null
                        ? status.getStatusMessage()
                        : ConnectionsStatusCodes.getStatusCodeString(status.getStatusCode()));
    }

    public void playSignalEndSync() {
        Log.e(TAG, "PLAY SOUND SIGNAL END CONNECTION");
        MediaPlayer mp = MediaPlayer.create(ADTD_Application.getContext(), R.raw.nearby_sync_beep);
        // MediaPlayer.create returns null when the sound cannot be prepared, in which case nothing
        // plays.
        if (mp == null) {
            return;
        }
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // The player is released once playback ends, so each call frees its own player.
                player.release();
            }
        });
        mp.start();
    }

    /**
     * Callbacks for a server connection, which delivers the server name as bytes, and for the
     * outcome of a send.
     */
    public interface OnConnectionListener {
        void onServerConnected(byte[] serverName);
        void onSentSuccess();
        void onSentFailure();
    }


}
