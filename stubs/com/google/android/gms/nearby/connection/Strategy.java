// Stand-in for Google Nearby Connections (not served here): the connection topology; the in-process hub treats every strategy alike.
package com.google.android.gms.nearby.connection;

public final class Strategy {
    public static final Strategy P2P_STAR = new Strategy();

    private Strategy() {
    }
}
