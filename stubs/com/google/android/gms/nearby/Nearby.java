// Stand-in for Google Nearby Connections (not served here): the entry point, handing out clients of the in-process hub.
package com.google.android.gms.nearby;

import android.content.Context;

import com.google.android.gms.nearby.connection.ConnectionsClient;
import com.google.android.gms.nearby.connection.InProcessConnectionsClient;

public final class Nearby {
    private Nearby() {
    }

    public static ConnectionsClient getConnectionsClient(Context context) {
        return InProcessConnectionsClient.create(context);
    }
}
