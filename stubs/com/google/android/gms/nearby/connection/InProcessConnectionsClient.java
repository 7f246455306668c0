// Stand-in for Google Nearby Connections (not served here): an in-process hub (one static registry per process) where each client is one endpoint of a device (the app's own, or one that a test plays); callbacks run on the main Looper after the returned Task's listeners.
package com.google.android.gms.nearby.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class InProcessConnectionsClient implements ConnectionsClient {
    /** Clients that advertise or discover. Connected clients reach each other through their links. */
    private static final List<InProcessConnectionsClient> ACTIVE = new ArrayList<>();
    private static Context processContext;
    private static int lastEndpointId;
    private static String newClientsDevice;

    private final String id;
    /** A device never finds its own advertising, as with two real devices. */
    private final String device = newClientsDevice;
    private final Context context;
    private final Map<String, Link> links = new HashMap<>();
    private String advertisingName;
    private String advertisingServiceId;
    private ConnectionLifecycleCallback advertisingCallback;
    private String discoveryServiceId;
    private EndpointDiscoveryCallback discoveryCallback;

    private InProcessConnectionsClient(Context context) {
        this.context = context;
        this.id = String.format(Locale.US, "%04X", ++lastEndpointId & 0xFFFF);
    }

    /** A new Application (a new Robolectric test) stands for a new process, so it gets an empty registry. */
    public static ConnectionsClient create(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != processContext) {
            processContext = applicationContext;
            ACTIVE.clear();
        }
        return new InProcessConnectionsClient(applicationContext);
    }

    /** Clients made from now on belong to the named device; null is the app's own device. Tests play a peer with it. */
    public static void playDevice(String device) {
        newClientsDevice = device;
    }

    private boolean onOtherDevice(InProcessConnectionsClient other) {
        return device == null ? other.device != null : !device.equals(other.device);
    }

    @Override
    public Task<Void> startAdvertising(String name, String serviceId, ConnectionLifecycleCallback connectionLifecycleCallback, AdvertisingOptions options) {
        if (advertisingServiceId != null) {
            return failure(ConnectionsStatusCodes.STATUS_ALREADY_ADVERTISING);
        }
        advertisingName = name;
        advertisingServiceId = serviceId;
        advertisingCallback = connectionLifecycleCallback;
        setActive();
        for (InProcessConnectionsClient discoverer : ACTIVE) {
            if (onOtherDevice(discoverer) && serviceId.equals(discoverer.discoveryServiceId)) {
                discoverer.reportFound(this);
            }
        }
        return Tasks.forResult(null);
    }

    @Override
    public void stopAdvertising() {
        final String serviceId = advertisingServiceId;
        if (serviceId == null) {
            return;
        }
        advertisingName = null;
        advertisingServiceId = null;
        advertisingCallback = null;
        setActive();
        for (final InProcessConnectionsClient discoverer : ACTIVE) {
            final EndpointDiscoveryCallback callback = discoverer.discoveryCallback;
            if (discoverer != this && serviceId.equals(discoverer.discoveryServiceId)) {
                later(() -> {
                    if (discoverer.discoveryCallback == callback) {
                        callback.onEndpointLost(id);
                    }
                });
            }
        }
    }

    @Override
    public Task<Void> startDiscovery(String serviceId, EndpointDiscoveryCallback endpointDiscoveryCallback, DiscoveryOptions options) {
        if (discoveryServiceId != null) {
            return failure(ConnectionsStatusCodes.STATUS_ALREADY_DISCOVERING);
        }
        discoveryServiceId = serviceId;
        discoveryCallback = endpointDiscoveryCallback;
        setActive();
        for (InProcessConnectionsClient advertiser : ACTIVE) {
            if (onOtherDevice(advertiser) && serviceId.equals(advertiser.advertisingServiceId)) {
                reportFound(advertiser);
            }
        }
        return Tasks.forResult(null);
    }

    @Override
    public void stopDiscovery() {
        discoveryServiceId = null;
        discoveryCallback = null;
        setActive();
    }

    @Override
    public Task<Void> requestConnection(final String name, String endpointId, final ConnectionLifecycleCallback connectionLifecycleCallback) {
        final InProcessConnectionsClient peer = findAdvertiser(endpointId);
        if (peer == null) {
            return failure(ConnectionsStatusCodes.STATUS_ENDPOINT_UNKNOWN);
        }
        if (links.containsKey(peer.id)) {
            return failure(ConnectionsStatusCodes.STATUS_ALREADY_CONNECTED_TO_ENDPOINT);
        }
        final ConnectionLifecycleCallback peerCallback = peer.advertisingCallback;
        final String peerName = peer.advertisingName;
        links.put(peer.id, new Link(peer, connectionLifecycleCallback));
        peer.links.put(id, new Link(this, peerCallback));
        later(() -> connectionLifecycleCallback.onConnectionInitiated(peer.id, new ConnectionInfo(peerName)));
        later(() -> peerCallback.onConnectionInitiated(id, new ConnectionInfo(name)));
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> acceptConnection(final String endpointId, PayloadCallback payloadCallback) {
        final Link link = links.get(endpointId);
        if (link == null) {
            return failure(ConnectionsStatusCodes.STATUS_ENDPOINT_UNKNOWN);
        }
        link.payloadCallback = payloadCallback;
        final Link peerLink = link.peer.links.get(id);
        if (peerLink != null && peerLink.payloadCallback != null) {
            link.connected = true;
            peerLink.connected = true;
            later(() -> link.lifecycleCallback.onConnectionResult(endpointId, resolution(ConnectionsStatusCodes.STATUS_OK)));
            later(() -> peerLink.lifecycleCallback.onConnectionResult(id, resolution(ConnectionsStatusCodes.STATUS_OK)));
        }
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> rejectConnection(final String endpointId) {
        final Link link = links.remove(endpointId);
        if (link == null) {
            return failure(ConnectionsStatusCodes.STATUS_ENDPOINT_UNKNOWN);
        }
        final Link peerLink = link.peer.links.remove(id);
        later(() -> link.lifecycleCallback.onConnectionResult(endpointId, resolution(ConnectionsStatusCodes.STATUS_CONNECTION_REJECTED)));
        if (peerLink != null) {
            later(() -> peerLink.lifecycleCallback.onConnectionResult(id, resolution(ConnectionsStatusCodes.STATUS_CONNECTION_REJECTED)));
        }
        return Tasks.forResult(null);
    }

    /**
     * FILE payloads are copied here, so the receiver gets a file of its own, as it would on another device. The payload
     * goes out here: the sender learns so before the receiver reacts, and a receiver already disconnected never gets it.
     */
    @Override
    public Task<Void> sendPayload(List<String> endpointIds, final Payload payload) {
        List<Payload> received = new ArrayList<>();
        for (String endpointId : endpointIds) {
            Link link = links.get(endpointId);
            if (link == null || !link.connected) {
                return failure(ConnectionsStatusCodes.STATUS_ENDPOINT_UNKNOWN);
            }
            try {
                received.add(payload.copyInto(context.getCacheDir()));
            } catch (IOException e) {
                return failure(ConnectionsStatusCodes.STATUS_ERROR);
            }
        }
        final long size = payload.getSize();
        for (int i = 0; i < endpointIds.size(); i++) {
            final String endpointId = endpointIds.get(i);
            final Link link = links.get(endpointId);
            final Payload receivedPayload = received.get(i);
            later(() -> {
                link.payloadCallback.onPayloadTransferUpdate(endpointId,
                        new PayloadTransferUpdate(payload.getId(), PayloadTransferUpdate.Status.SUCCESS, size, size));
                Link peerLink = link.peer.links.get(id);
                if (peerLink == null || !peerLink.connected) {
                    return;
                }
                peerLink.payloadCallback.onPayloadReceived(id, receivedPayload);
                peerLink.payloadCallback.onPayloadTransferUpdate(id,
                        new PayloadTransferUpdate(payload.getId(), PayloadTransferUpdate.Status.SUCCESS, size, size));
            });
        }
        return Tasks.forResult(null);
    }

    @Override
    public void disconnectFromEndpoint(String endpointId) {
        Link link = links.remove(endpointId);
        if (link == null) {
            return;
        }
        final Link peerLink = link.peer.links.remove(id);
        if (peerLink != null) {
            later(() -> peerLink.lifecycleCallback.onDisconnected(id));
        }
    }

    @Override
    public void stopAllEndpoints() {
        stopAdvertising();
        stopDiscovery();
        for (String endpointId : new ArrayList<>(links.keySet())) {
            disconnectFromEndpoint(endpointId);
        }
    }

    private void reportFound(final InProcessConnectionsClient advertiser) {
        final EndpointDiscoveryCallback callback = discoveryCallback;
        final String serviceId = advertiser.advertisingServiceId;
        final String name = advertiser.advertisingName;
        later(() -> {
            if (discoveryCallback == callback && serviceId.equals(advertiser.advertisingServiceId)) {
                callback.onEndpointFound(advertiser.id, new DiscoveredEndpointInfo(serviceId, name));
            }
        });
    }

    private static InProcessConnectionsClient findAdvertiser(String endpointId) {
        for (InProcessConnectionsClient client : ACTIVE) {
            if (client.id.equals(endpointId) && client.advertisingServiceId != null) {
                return client;
            }
        }
        return null;
    }

    private void setActive() {
        boolean active = advertisingServiceId != null || discoveryServiceId != null;
        if (active && !ACTIVE.contains(this)) {
            ACTIVE.add(this);
        } else if (!active) {
            ACTIVE.remove(this);
        }
    }

    private static ConnectionResolution resolution(int statusCode) {
        return new ConnectionResolution(new Status(statusCode));
    }

    private static Task<Void> failure(int statusCode) {
        return Tasks.forException(new ApiException(
                new Status(statusCode, ConnectionsStatusCodes.getStatusCodeString(statusCode))));
    }

    /**
     * Posts twice to the main Looper: the Task's listeners, which the caller adds right after the
     * call returns, are posted in between, so they run before the callback as with the real service.
     */
    private static void later(final Runnable callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> handler.post(callback));
    }

    private static final class Link {
        final InProcessConnectionsClient peer;
        final ConnectionLifecycleCallback lifecycleCallback;
        PayloadCallback payloadCallback;
        boolean connected;

        Link(InProcessConnectionsClient peer, ConnectionLifecycleCallback lifecycleCallback) {
            this.peer = peer;
            this.lifecycleCallback = lifecycleCallback;
        }
    }
}
