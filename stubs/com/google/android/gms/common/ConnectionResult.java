// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (play-services
// host, not available here): the outcome of a failed client connection.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SERVICE_MISSING = 1;

    private final int mStatusCode;

    public ConnectionResult(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getErrorCode() {
        return mStatusCode;
    }
}
