// Plain stand-in for Google Play services (maps), which do not run here.
// Written from this app's calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {

    private final List<LatLng> points = new ArrayList<LatLng>();

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    /** Sets the stroke colour. */
    public PolygonOptions a(int color) {
        return this;
    }

    /** Sets the fill colour. */
    public PolygonOptions b(int color) {
        return this;
    }

    /** Sets the stroke width. */
    public PolygonOptions a(float width) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
