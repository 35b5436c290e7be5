// Plain stand-in for Google Play services (maps), which do not run here.
// Written from this app's calls.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        public Builder target(LatLng target) {
            return this;
        }

        public Builder zoom(float zoom) {
            return this;
        }

        public Builder bearing(float bearing) {
            return this;
        }

        public Builder tilt(float tilt) {
            return this;
        }

        /**
         * Target, zoom, bearing and tilt are all dropped; the real builder keeps them.
         */
        public CameraPosition build() {
            return new CameraPosition();
        }
    }
}
