// Plain stand-in for Google Play services (maps), which do not run here.
// Written from this app's calls. It draws nothing; it keeps what it is given so tests can
// read it back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 3;
    public static final int MAP_TYPE_TERRAIN = 4;

    private final List<CircleOptions> circles = Collections.synchronizedList(new ArrayList<CircleOptions>());
    private final List<PolylineOptions> polylines = Collections.synchronizedList(new ArrayList<PolylineOptions>());
    private final List<PolygonOptions> polygons = Collections.synchronizedList(new ArrayList<PolygonOptions>());
    private final List<MarkerOptions> markers = Collections.synchronizedList(new ArrayList<MarkerOptions>());
    private final UiSettings uiSettings = new UiSettings();
    private volatile CameraUpdate cameraUpdate;

    /** Callback for animateCamera. */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** Nothing is drawn here. */
    public void setMapType(int type) {
    }

    /**
     * Returns nothing here, where the real map returns the drawn Circle; each add only records its
     * options.
     */
    public void addCircle(CircleOptions options) {
        circles.add(options);
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public void addPolygon(PolygonOptions options) {
        polygons.add(options);
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        cameraUpdate = update;
    }

    /**
     * onFinish runs before animateCamera returns, and onCancel never runs; the real map calls back
     * once the animation ends or is stopped.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        cameraUpdate = update;
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** Clears circles, polylines, polygons and markers. */
    public void clear() {
        circles.clear();
        polylines.clear();
        polygons.clear();
        markers.clear();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraUpdate getCameraUpdate() {
        return cameraUpdate;
    }

    /**
     * Only this stub has these getters; each copies its list under that list's lock.
     */
    public List<CircleOptions> getCircles() {
        synchronized (circles) {
            return new ArrayList<CircleOptions>(circles);
        }
    }

    public List<PolylineOptions> getPolylines() {
        synchronized (polylines) {
            return new ArrayList<PolylineOptions>(polylines);
        }
    }

    public List<PolygonOptions> getPolygons() {
        synchronized (polygons) {
            return new ArrayList<PolygonOptions>(polygons);
        }
    }

    public List<MarkerOptions> getMarkers() {
        synchronized (markers) {
            return new ArrayList<MarkerOptions>(markers);
        }
    }
}
