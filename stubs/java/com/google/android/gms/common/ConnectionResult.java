// Stand-in for Play services' ConnectionResult (no Play services on this host; the stand-in client
// never fails, so nothing creates one).
package com.google.android.gms.common;

public final class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
