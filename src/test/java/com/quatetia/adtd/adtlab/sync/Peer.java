package com.quatetia.adtd.adtlab.sync;

import android.content.Context;

import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.AdvertisingOptions;
import com.google.android.gms.nearby.connection.ConnectionInfo;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;
import com.google.android.gms.nearby.connection.ConnectionsClient;
import com.google.android.gms.nearby.connection.DiscoveredEndpointInfo;
import com.google.android.gms.nearby.connection.DiscoveryOptions;
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback;
import com.google.android.gms.nearby.connection.InProcessConnectionsClient;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import com.google.android.gms.nearby.connection.Strategy;
import com.quatetia.adtd.adtlab.AppHost;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncElement;
import com.quatetia.adtd.adtlab.appCore.utils.ParcelableUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/** The other device, played by the test through the Nearby stand-in: it records what it receives. */
final class Peer extends ConnectionLifecycleCallback {
    final ConnectionsClient client = onOtherDevice(() -> Nearby.getConnectionsClient(RuntimeEnvironment.getApplication()));
    final List<SyncElement> messages = new ArrayList<>();
    final List<File> files = new ArrayList<>();
    String endpoint;
    /** A message of this type makes the peer disconnect at once, as the app's main device does on the handshake's 3. */
    int hangUpOn;
    /** Sent as soon as the connection stands, as a server sends its next order id. */
    private SyncElement greeting;

    private final PayloadCallback payloads = new PayloadCallback() {
        @Override
        public void onPayloadReceived(String endpointId, Payload payload) {
            if (payload.getType() == Payload.Type.BYTES) {
                messages.add(ParcelableUtil.toParcelable(payload.asBytes(), SyncElement.CREATOR));
                if (messages.get(messages.size() - 1).syncType == hangUpOn) {
                    client.disconnectFromEndpoint(endpointId);
                }
            } else {
                files.add(payload.asFile().asJavaFile());
            }
        }

        @Override
        public void onPayloadTransferUpdate(String endpointId, PayloadTransferUpdate update) {
        }
    };

    /** Advertises as a server that greets a connecting client with type 55 and the next order id. */
    static Peer server(String serviceId, int nextId) {
        Peer peer = new Peer();
        peer.greeting = new SyncElement(-1, 55, null, String.valueOf(nextId));
        peer.client.startAdvertising("peer", serviceId, peer, new AdvertisingOptions(Strategy.P2P_STAR));
        AppHost.idle();
        return peer;
    }

    /** Discovers the service and connects to the first device found. */
    static Peer client(String serviceId) {
        final Peer peer = new Peer();
        peer.client.startDiscovery(serviceId, new EndpointDiscoveryCallback() {
            @Override
            public void onEndpointFound(String endpointId, DiscoveredEndpointInfo info) {
                peer.client.stopDiscovery();
                peer.client.requestConnection("peer", endpointId, peer);
            }

            @Override
            public void onEndpointLost(String endpointId) {
            }
        }, new DiscoveryOptions(Strategy.P2P_STAR));
        AppHost.idle();
        return peer;
    }

    /** Runs the other device's code: the Nearby clients that it makes belong to that device. */
    static <T> T onOtherDevice(Supplier<T> code) {
        InProcessConnectionsClient.playDevice("peer");
        try {
            return code.get();
        } finally {
            InProcessConnectionsClient.playDevice(null);
        }
    }

    void send(int syncType, String message) {
        client.sendPayload(Collections.singletonList(endpoint),
                Payload.fromBytes(ParcelableUtil.toByteArray(new SyncElement(-1, syncType, null, message))));
        AppHost.idle();
    }

    /** Sends a file under the name that the receiver is to store it as: the name first, as the app sends it. */
    void send(File file, String name) throws FileNotFoundException {
        Payload payload = Payload.fromFile(file);
        send(44, payload.getId() + ":" + name);
        client.sendPayload(Collections.singletonList(endpoint), payload);
        AppHost.idle();
    }

    void disconnect() {
        client.disconnectFromEndpoint(endpoint);
        AppHost.idle();
    }

    List<Integer> types() {
        List<Integer> types = new ArrayList<>();
        for (SyncElement message : messages) {
            types.add(message.syncType);
        }
        return types;
    }

    @Override
    public void onConnectionInitiated(String endpointId, ConnectionInfo info) {
        client.acceptConnection(endpointId, payloads);
    }

    @Override
    public void onConnectionResult(String endpointId, ConnectionResolution resolution) {
        if (resolution.getStatus().isSuccess()) {
            endpoint = endpointId;
            if (greeting != null) {
                client.sendPayload(Collections.singletonList(endpoint), Payload.fromBytes(ParcelableUtil.toByteArray(greeting)));
            }
        }
    }

    @Override
    public void onDisconnected(String endpointId) {
        endpoint = null;
    }
}
