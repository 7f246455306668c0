// Stand-in for Google Nearby Connections (not served here): discovery options; the in-process hub needs nothing from them.
package com.google.android.gms.nearby.connection;

public final class DiscoveryOptions {
    public DiscoveryOptions(Strategy strategy) {
    }
}
