// Plain stand-in for Google Play services (location API), which do not run here.
// Written from this app's calls. Field a is the location-services API token handed to
// GoogleApiClient.Builder.a(...).
package com.google.android.gms.location;

public final class g {

    /** The location-services API token. */
    public static final Object a = new Object();

    private g() {
    }
}
