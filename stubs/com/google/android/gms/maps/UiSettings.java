// Plain stand-in for Google Play services (maps), which do not run here.
// Written from this app's calls.
package com.google.android.gms.maps;

public class UiSettings {

    private volatile boolean zoomControlsEnabled;

    /** Sets whether the zoom controls show. */
    public void a(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
