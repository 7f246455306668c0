// Stand-in for Google Nearby Connections (not served here): advertising options; the in-process hub needs nothing from them.
package com.google.android.gms.nearby.connection;

public final class AdvertisingOptions {
    public AdvertisingOptions(Strategy strategy) {
    }
}
