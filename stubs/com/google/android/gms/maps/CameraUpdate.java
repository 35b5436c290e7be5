// Plain stand-in for Google Play services (maps), which do not run here.
// Written from this app's calls. Keeps the bounds it was made from, if any.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {

    private final LatLngBounds bounds;

    CameraUpdate(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    /**
     * Only this stub exposes the bounds; the real CameraUpdate has no such getter.
     */
    public LatLngBounds getBounds() {
        return bounds;
    }
}
