// Plain stand-in for Google Play services (maps), which do not run here.
// Written from this app's calls.
package com.google.android.gms.maps.model;

public final class CircleOptions {

    public CircleOptions center(LatLng center) {
        return this;
    }

    public CircleOptions radius(double radius) {
        return this;
    }

    /** Sets the stroke colour. */
    public CircleOptions b(int color) {
        return this;
    }

    /** Sets the fill colour. */
    public CircleOptions a(int color) {
        return this;
    }

    /** Sets the stroke width. */
    public CircleOptions a(float width) {
        return this;
    }
}
