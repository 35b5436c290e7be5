// Plain stand-in for Google Play services (API client), which do not run here.
// Written from this app's calls.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SERVICE_MISSING = 1;

    /**
     * The error code is dropped here; the real ConnectionResult keeps it for getErrorCode().
     */
    public ConnectionResult(int errorCode) {
    }
}
