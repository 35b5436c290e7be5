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

        /** Sets the zoom. */
        public Builder a(float zoom) {
            return this;
        }

        /** Sets the bearing. */
        public Builder b(float bearing) {
            return this;
        }

        /** Sets the tilt. */
        public Builder c(float tilt) {
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition();
        }
    }
}
