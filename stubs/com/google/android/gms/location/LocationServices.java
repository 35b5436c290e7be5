// Plain stand-in for Google Play services (location API), which do not run here.
// Written from this app's calls. API is the location-services token handed to
// GoogleApiClient.Builder.addApi(...).
package com.google.android.gms.location;

/**
 * API here is a bare Object, not a real Api instance.
 */
public final class LocationServices {

    /** The location-services API token. */
    public static final Object API = new Object();

    private LocationServices() {
    }
}
