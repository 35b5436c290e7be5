// Plain stand-in for Google Play services (maps), which do not run here.
// Written from this app's calls.
package com.google.android.gms.maps.model;

public final class PolylineOptions {

    public PolylineOptions add(LatLng... points) {
        return this;
    }

    /** Sets the width. */
    public PolylineOptions a(float width) {
        return this;
    }

    /** Sets the colour. */
    public PolylineOptions a(int color) {
        return this;
    }
}
