// Plain stand-in for Google Play services (maps), which do not run here.
// Written from this app's calls. The bounds are the smallest box holding the included
// points (no wrap at the 180th meridian).
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    private final LatLng southwest;
    private final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    public LatLng getSouthwest() {
        return southwest;
    }

    public LatLng getNortheast() {
        return northeast;
    }

    public static final class Builder {

        private boolean empty = true;
        private double south;
        private double west;
        private double north;
        private double east;

        public Builder include(LatLng point) {
            if (empty) {
                south = point.a;
                north = point.a;
                west = point.b;
                east = point.b;
                empty = false;
            } else {
                south = Math.min(south, point.a);
                north = Math.max(north, point.a);
                west = Math.min(west, point.b);
                east = Math.max(east, point.b);
            }
            return this;
        }

        public LatLngBounds build() {
            if (empty) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
