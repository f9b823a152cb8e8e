// Stand-in for Google Play services: no Google code. Written from what this app's code calls,
// not from Google's sources.
package com.google.android.gms.common;

/** The outcome of connecting; the stand-in always connects, so SUCCESS is the usual value. */
public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
