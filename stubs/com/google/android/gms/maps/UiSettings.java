// Plain stand-in for Google Play services (maps), which do not run here.
// Written from this app's calls.
package com.google.android.gms.maps;

public class UiSettings {

    /** There are no zoom controls here. */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
