/*
 * Shows location results on a Google map as markers, circles, lines between two locations, camera
 * moves and error-ellipse polygons. Each drawing method builds its options first and applies them
 * in a getMapAsync callback, so drawing waits until the map is ready. showEllipse runs an
 * EllipseCalculator on a worker thread and stores the colours in mPendingParams under that
 * thread's id; onEllipseComputed takes them back and drawPolygon passes the drawing to the UI
 * thread. onPause writes the last ellipse, the two centre points, the marker and the colours into
 * the activity's intent, and onResume reads them back and redraws them. clearMap resets both the
 * map and those fields.
 */
package nz.ac.talretix.position_estimator.activities;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import nz.ac.talretix.gpsapp.R;
import nz.ac.talretix.position_estimator.activities.tasks.EllipseCalculator;

/**
 * Fragment for displaying a map.
 * Allows drawing of error ellipses of single or combined location tracking collections.
 * <p/>
 * Call showEllipse(double, double, double, double, double, double, int, int) to compute and draw
 * an ellipse with the given stroke and fill colours.
 */
public class MapFragment extends SupportMapFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, EllipseCalculator.Callback {

    /**
     * mStrokeWidth is the stroke width for circles drawn through the four-argument addCircle, for
     * polygons and for location lines.
     */
    private final double mDefaultRadius = 5d;
    private final float mStrokeWidth = 2f;
    private final int mDefaultStrokeColor = Color.BLUE;
    private final int mDefaultFillColor = Color.BLACK;
    private final float mDefaultZoom = 10f;
    /**
     * Padding in pixels between the fitted points and the map edge, used when zoomToLocations or
     * onResume fits the camera.
     */
    private final int mBoundsPadding = 50;
    private final float mDefaultTilt = 0f;
    private final float mDefaultBearing = 0f;
    /**
     * Indexed by mMapTypeIndex. Only the index is stored, so reordering this array changes which
     * map type is shown.
     */
    private final int[] mMapTypes = {
            GoogleMap.MAP_TYPE_SATELLITE,
            GoogleMap.MAP_TYPE_NORMAL,
            GoogleMap.MAP_TYPE_HYBRID,
            GoogleMap.MAP_TYPE_TERRAIN,
            GoogleMap.MAP_TYPE_NONE
    };
    /**
     * Index 2 selects MAP_TYPE_HYBRID from mMapTypes when the view is created.
     */
    private int mMapTypeIndex = 2;
    private LatLng mMarkerPosition;
    private int mStrokeColor;
    private int mFillColor;
    /**
     * The last ellipse drawn or restored. onPause writes it to the intent, and clearMap nulls it
     * so the key is removed.
     */
    private LatLng[] mEllipseCoords;
    /**
     * The two points last given to zoomToLocations, start first and end second, kept so the camera
     * can be fitted again on resume.
     */
    private List<LatLng> mCenterCoords;
    /**
     * Maps a worker thread id to {strokeColor, fillColor}. computeEllipse fills an entry before
     * the thread starts and onEllipseComputed removes it. The map is created on the first ellipse.
     */
    private volatile HashMap<Long, int[]> mPendingParams;
    private GoogleApiClient mApiClient;

    /**
     * Instantiates and initializes the API client and the map type.
     *
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        setHasOptionsMenu(true);
        // The client is built here, connected in onStart (which the fragment lifecycle runs after
        // this method) and disconnected in onStop.
        mApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // The map type is applied once, when the map first becomes available. A later change to
        // mMapTypeIndex is not shown unless it is applied again.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setMapType(mMapTypes[mMapTypeIndex]);
            }
        });
    }

    /**
     * Adds a circle to the map.
     */
    private void addCircle(LatLng coords, double r, float strokeWidth, int strokeColor, int fillColor) {

        // The options are completed here so the ready callback only adds a finished object.
        // CircleOptions takes the radius r in metres.
        final CircleOptions circleOpt = new CircleOptions();
        circleOpt.center(coords);
        circleOpt.radius(r);
        circleOpt.strokeColor(strokeColor);
        circleOpt.fillColor(fillColor);
        circleOpt.strokeWidth(strokeWidth);

        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.addCircle(circleOpt);
            }
        });
    }

    private void addCircle(LatLng coords, double r, int strokeColor, int fillColor) {
        addCircle(coords, r, mStrokeWidth, strokeColor, fillColor);
    }

    /**
     * Always animates with zero tilt and zero bearing, so only the position and the zoom vary.
     */
    private void moveCameraTo(LatLng coords, float zoomLevel) {
        animateCamera(coords, zoomLevel, mDefaultTilt, mDefaultBearing);
    }

    private void animateCamera(LatLng coords, float zoom, float tilt, float bearing) {
        final CameraPosition cameraPosition = CameraPosition.builder()
                .target(coords)
                .zoom(zoom)
                .tilt(tilt)
                .bearing(bearing)
                .build();

        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), null);
                // Zoom controls are turned on inside the animation callback, so they show from the
                // first camera move made through this method.
                googleMap.getUiSettings().setZoomControlsEnabled(true);
            }
        });
    }

    private void addPolyline(LatLng c1, LatLng c2, float width) {
        addPolyline(c1, c2, width, Color.BLACK);
    }

    private void addPolyline(LatLng c1, LatLng c2, float width, int color) {

        final PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.add(c1, c2);
        polylineOptions.width(width);
        polylineOptions.color(color);

        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.addPolyline(polylineOptions);
            }
        });

    }

    /**
     * Fits the camera to the smallest box that holds every coordinate, with padding pixels around
     * it. An empty list gives the builder no point, and build fails.
     */
    private void zoomToBounds(final List<LatLng> coords, final int padding) {
        LatLngBounds.Builder builder = LatLngBounds.builder();

        for (LatLng coord : coords) {
            builder.include(coord);
        }

        final LatLngBounds bounds = builder.build();

        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // moveCamera jumps to the bounds without animating, unlike moveCameraTo.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
            }
        });
    }

    /**
     * Draw polygon based on the given coordinates with the given stroke and fill colors.
     *
     * @param ellipseCoords Coordinates to draw polygon from.
     * @param strokeColor   Color of ellipse stroke.
     * @param fillColor     Color for polygon fill.
     */
    private void drawPolygon(final LatLng[] ellipseCoords, final int strokeColor, final int fillColor) {

        // The coordinates are stored so that onPause saves exactly the polygon that was last
        // drawn.
        mEllipseCoords = ellipseCoords;
        final PolygonOptions polygon = new PolygonOptions();

        for (LatLng c : mEllipseCoords) {
            polygon.add(c);
        }

        // This method is called from the ellipse worker thread, so the map work is posted to the
        // UI thread, where getMapAsync must run. When called from onResume it is already on that
        // thread, and the runnable runs at once.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                polygon.strokeColor(strokeColor)
                        .fillColor(fillColor)
                        .strokeWidth(mStrokeWidth);

                getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        synchronized (googleMap) {
                            googleMap.addPolygon(polygon);
                        }
                    }
                });
            }
        });
    }

    /**
     * Computes the ellipse coordinates on a separate thread. The colours are kept per thread
     * and used to draw the ellipse once its coordinates are delivered.
     */
    private void computeEllipse(double centerLat, double centerLon, double latMin, double lonMin, double latMax,
                                double lonMax, int strokeColor, int fillColor) {

        // The map is created on the caller's thread before any worker starts, so workers only ever
        // read an existing map.
        if (mPendingParams == null)
            mPendingParams = new HashMap<>();

        // Stroke comes first and fill second, the order in which onEllipseComputed reads the pair.
        int[] cols = new int[]{strokeColor, fillColor};

        EllipseCalculator ellipseCalculator = new EllipseCalculator(this, centerLat, centerLon, latMin, lonMin, latMax, lonMax);
        Thread t = new Thread(ellipseCalculator);
        // The entry is stored under the new thread's id before start, so it is in place when the
        // worker calls back. Thread.start also makes this write visible to the worker.
        mPendingParams.put(t.getId(), cols);
        t.start();

        try {
            // join blocks the caller until the worker's run method ends, so showEllipse does not
            // return while the calculation is running. If the wait is interrupted, the stack trace
            // is printed and the method returns even though the worker may still be running.
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The map is cleared once it is ready, but the saved state is reset at once. The next onPause
     * therefore removes the ellipse, centre and marker keys from the intent.
     */
    public void clearMap() {

        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.clear();
            }
        });

        mEllipseCoords = null;
        mCenterCoords = null;
        mMarkerPosition = null;
        // Back to the primary-colour default that onResume also uses.
        mStrokeColor = ContextCompat.getColor(getActivity(), R.color.primary);
        mFillColor = ContextCompat.getColor(getActivity(), R.color.primary);
    }

    public void showMarker(final double latitude, final double longitude) {

        // Only the latest position is kept for restoring, although each call adds another marker
        // to the map.
        mMarkerPosition = new LatLng(latitude, longitude);
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)));
            }
        });

    }

    /**
     * Display the ellipse computed from the given values using the given colours for stroke and
     * fill.
     */
    public void showEllipse(double centerLat, double centerLon, double latMin, double lonMin, double latMax,
                            double lonMax, int strokeColor, int fillColor) {
        // From the caller's side the call is synchronous, because computeEllipse waits for the
        // worker to finish.
        computeEllipse(centerLat, centerLon, latMin, lonMin, latMax, lonMax, strokeColor, fillColor);
    }

    public void addCircle(double latitude, double longitude, double r, int strokeColor, int fillColor) {
        addCircle(new LatLng(latitude, longitude), r, strokeColor, fillColor);
    }

    public void moveCamera(double latitude, double longitude, float zoom) {
        moveCameraTo(new LatLng(latitude, longitude), zoom);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Both locations are stored in mCenterCoords so the same bounds can be fitted again after a
     * resume. The camera fits them with 50 pixels of padding.
     */
    public void zoomToLocations(Location start, Location end) {

        mCenterCoords = new ArrayList<>();
        mCenterCoords.add(new LatLng(start.getLatitude(), start.getLongitude()));
        mCenterCoords.add(new LatLng(end.getLatitude(), end.getLongitude()));

        zoomToBounds(mCenterCoords, mBoundsPadding);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onEllipseComputed(LatLng[] ellipseCoords) {
        // Expected to run on the worker thread started by computeEllipse, because that thread's id
        // is the key for its colours.
        mEllipseCoords = ellipseCoords;
        long tid = Thread.currentThread().getId();
        // Requires an entry for the current thread. With none, cols is null and the next line
        // throws.
        int[] cols = mPendingParams.get(tid);

        // The colours of the latest ellipse become the colours that onPause saves.
        mStrokeColor = cols[0];
        mFillColor = cols[1];

        // Removing the entry stops the map from keeping one colour pair for every ellipse drawn.
        mPendingParams.remove(tid);

        drawPolygon(mEllipseCoords, mStrokeColor, mFillColor);
    }

    /**
     * The line is drawn with mStrokeWidth and the black colour of the three-argument addPolyline.
     */
    public void drawLocationLine(Location start, Location end) {

        addPolyline(new LatLng(start.getLatitude(), start.getLongitude()),
                new LatLng(end.getLatitude(), end.getLongitude()), mStrokeWidth);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // State is saved into the activity's own intent, which onResume reads back from. Fields
        // that are null, as clearMap leaves them, have their keys removed.
        Intent intent = getActivity().getIntent();

        // The ellipse is saved as a LatLng array, which the intent stores as a Parcelable array.
        if (mEllipseCoords != null)
            intent.putExtra("nz.ac.talretix.position_estimator.activities.ELLIPSE_COORDS_KEY", mEllipseCoords);
        else
            intent.removeExtra("nz.ac.talretix.position_estimator.activities.ELLIPSE_COORDS_KEY");

        if (mCenterCoords != null) {
            // Stored as a LatLng array so it can be read back as a parcelable array
            intent.putExtra("nz.ac.talretix.position_estimator.activities.CENTER_MAP_COORDS_KEY",
                    mCenterCoords.toArray(new LatLng[mCenterCoords.size()]));
        } else {
            intent.removeExtra("nz.ac.talretix.position_estimator.activities.CENTER_MAP_COORDS_KEY");
        }

        // LatLng is Parcelable, so the marker position is stored as it is.
        if (mMarkerPosition != null) {
            intent.putExtra("nz.ac.talretix.position_estimator.activities.MARKER_POSITION_KEY", mMarkerPosition);
        } else {
            intent.removeExtra("nz.ac.talretix.position_estimator.activities.MARKER_POSITION_KEY");
        }

        // The colours are always written.
        intent.putExtra("nz.ac.talretix.position_estimator.activities.ELLIPSE_STROKE_COLOR_KEY", mStrokeColor);
        intent.putExtra("nz.ac.talretix.position_estimator.activities.ELLIPSE_FILL_COLOR_KEY", mFillColor);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Retrieve intent to process options
        Intent intent = getActivity().getIntent();

        // The colours fall back to the primary colour when the intent holds none, such as on the
        // first resume.
        int defCol = ContextCompat.getColor(getActivity(), R.color.primary);
        mStrokeColor = intent.getIntExtra("nz.ac.talretix.position_estimator.activities.ELLIPSE_STROKE_COLOR_KEY", defCol);
        mFillColor = intent.getIntExtra("nz.ac.talretix.position_estimator.activities.ELLIPSE_FILL_COLOR_KEY", defCol);

        // Redraws the saved ellipse. On the first resume there is no key, so nothing is drawn.
        if (intent.hasExtra("nz.ac.talretix.position_estimator.activities.ELLIPSE_COORDS_KEY")) {
            // Copied into a LatLng array: an intent restored from a parcel holds a Parcelable[].
            Parcelable[] ellipse = intent.getParcelableArrayExtra("nz.ac.talretix.position_estimator.activities.ELLIPSE_COORDS_KEY");
            mEllipseCoords = Arrays.copyOf(ellipse, ellipse.length, LatLng[].class);
            drawPolygon(mEllipseCoords, mStrokeColor, mFillColor);
        }

        // Fits the camera again to the start and end points saved by zoomToLocations.
        if (intent.hasExtra("nz.ac.talretix.position_estimator.activities.CENTER_MAP_COORDS_KEY")) {
            Parcelable[] coords = intent.getParcelableArrayExtra("nz.ac.talretix.position_estimator.activities.CENTER_MAP_COORDS_KEY");
            try {
                // A null array makes the copy throw. The catch below then leaves the camera where
                // it is.
                mCenterCoords = Arrays.asList(Arrays.copyOf(coords, coords.length, LatLng[].class));
                zoomToBounds(mCenterCoords, mBoundsPadding);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }

        if (intent.hasExtra("nz.ac.talretix.position_estimator.activities.MARKER_POSITION_KEY")) {
            // The cast holds because onPause stores a LatLng under this key.
            mMarkerPosition = (LatLng) intent.getParcelableExtra("nz.ac.talretix.position_estimator.activities.MARKER_POSITION_KEY");
            showMarker(mMarkerPosition.latitude, mMarkerPosition.longitude);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Connecting here pairs with the disconnect in onStop, which only acts on a client that is
        // connected.
        mApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mApiClient != null && mApiClient.isConnected())
            mApiClient.disconnect();
    }
}
