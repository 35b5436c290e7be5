// Plain stand-in for Google Play services (maps), which do not run here.
// Written from this app's calls.
package com.google.android.gms.maps;

public class UiSettings {

    /** Sets whether the zoom controls show; there are none here. */
    public void a(boolean enabled) {
    }
}
