package nz.ac.talretix.position_estimator.activities;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.ac.talretix.gpsapp.R;
import nz.ac.talretix.position_estimator.adapters.SampleCollectionAdapter;
import nz.ac.talretix.position_estimator.activities.tasks.DistanceTask;
import nz.ac.talretix.position_estimator.callback.Callback;
import nz.ac.talretix.position_estimator.database.access_threads.GetCollectionsThread;
import nz.ac.talretix.position_estimator.database.models.SampleCollection;
import nz.ac.talretix.position_estimator.util.DistanceConverter;
import nz.ac.talretix.position_estimator.estimator.DrawerListenerFactory;
import nz.ac.talretix.position_estimator.estimator.FilterFactory.FilterType;
import nz.ac.talretix.position_estimator.estimator.IntentFactory;
import nz.ac.talretix.position_estimator.estimator.IntentFactory.ActivityType;
import nz.ac.talretix.position_estimator.estimator.ProgressDialogFactory;
import nz.ac.talretix.position_estimator.sensor.SettingsStore;

/**
 * Lets the user pick an origin and an end collection, then runs DistanceTask on its own thread.
 * The task's results come back through the listener methods, which may be called off the UI
 * thread, so every view update is posted with runOnUiThread.
 */
public class DisplayDistanceActivity extends AppCompatActivity implements DistanceTask.ResultListener,
        Callback, GetCollectionsThread.SampleCollectionsCallback,
        ProgressDialogFactory.ProgressCancelListener {

    /* Complete intent options */
    private ActivityType targetActivity;

    /* Spinner options */
    private SampleCollectionAdapter originAdapter;
    private SampleCollectionAdapter endAdapter;
    /**
     * Both adapters share this one list. It is only ever changed in place, with clear and addAll,
     * so both spinners keep seeing the current entries.
     */
    private List<SampleCollection> collections;
    private SampleCollection originCollection;
    private SampleCollection endCollection;

    private ProgressDialog progressDialog;
    private FilterType positionMode;

    /* Bind UI from layout */
    @BindView(R.id.origin_point_spinner)
    Spinner mOriginSpinner;
    @BindView(R.id.end_point_spinner)
    Spinner mEndSpinner;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.navigation_view)
    NavigationView mNavigationView;
    @BindView(R.id.navigation_view_footer)
    NavigationView mNavigationViewFooter;
    @BindView(R.id.drawer)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.distance_output)
    TextView mDistanceOutput;
    @BindView(R.id.bearing_output)
    TextView mBearingOutput;
    @BindView(R.id.altitude_diff_output)
    TextView mAltitudeOutput;
    @BindView(R.id.get_distance_btn)
    Button mGetDistanceBtn;

    @BindString(R.string.display_distance_toolbar)
    String mToolbarTitle;

    /* Bind messages */
    @BindString(R.string.altitude_format)
    String mAltitudeFormat;

    @BindString(R.string.distance_format)
    String mDistanceFormat;

    @BindString(R.string.bearing_format)
    String mBearingFormat;

    @BindString(R.string.dialog_process_measurements)
    String mProcessMsg;

    private final String TAG = "DisplayDistance";

    /**
     * Update display with distance measurement.
     * @param distance distance to display
     */
    private void showDistance(final double distance) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDistanceOutput.setText(String.format(mDistanceFormat, distance));
            }
        });
    }

    /**
     * Update display with bearing measurement.
     * @param bearing bearing to display
     */
    private void showBearing(final double bearing) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBearingOutput.setText(String.format(mBearingFormat, bearing));
            }
        });
    }

    /**
     * Show two locations on the map fragment with a line between them.
     * @param locationOne location one on the map
     * @param locationTwo location two on the map
     */
    private void drawOnMap(final Location locationOne, final Location locationTwo) {
        // If the map fragment is absent, the results are still shown as text but nothing is drawn.
        final MapFragment mapFragment = (MapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mapFragment != null) {
                    int originColour = ContextCompat.getColor(DisplayDistanceActivity.this, R.color.primary);
                    int endColour = ContextCompat.getColor(DisplayDistanceActivity.this, R.color.accent);

                    // The circle radius is a tenth of the separation, with a floor of 0.3, in the
                    // units distanceBetween returns. For example, 20 apart gives a radius of 2,
                    // while 2 apart gives 0.2, which is raised to 0.3.
                    double distance = new DistanceConverter().distanceBetween(locationOne, locationTwo) / 10;
                    if (distance < 0.3){
                        distance = 0.3;
                    }

                    // The map is cleared first, so circles and lines from an earlier pair do not
                    // stay on it.
                    mapFragment.clearMap();
                    mapFragment.zoomToLocations(locationOne, locationTwo);
                    mapFragment.addCircle(locationOne.getLatitude(), locationOne.getLongitude(), distance, originColour, originColour);
                    mapFragment.addCircle(locationTwo.getLatitude(), locationTwo.getLongitude(), distance, endColour, endColour);
                    mapFragment.drawLocationLine(locationOne, locationTwo);
                }
            }
        });
    }

    /**
     * Replace the current collections with the new collections.
     * @param newCollections new collections to display.
     */
    private void updateCollections(final SampleCollection[] newCollections) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null array leaves the list empty rather than keeping the old entries.
                collections.clear();
                if (newCollections != null) {
                    collections.addAll(Arrays.asList(newCollections));
                }
                originAdapter.notifyDataSetChanged();
                endAdapter.notifyDataSetChanged();
                // The end spinner moves to the second entry so that, by default, origin and end
                // differ. With a single collection both point at it, and estimation will not
                // start.
                if (collections.size() > 1) {
                    mEndSpinner.setSelection(1);
                }
            }
        });
    }

    /**
     * Update display with altitude measurement.
     * @param altitude altitude measurement to display.
     */
    private void showAltitude(final double altitude) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAltitudeOutput.setText(String.format(mAltitudeFormat, altitude));
            }
        });
    }

    /**
     * Configure the start location and end location spinners.
     */
    private void initSpinners() {

        /* Initalise with null start and end points */
        originCollection = null;
        // Both stay null until the spinners report a selection. startEstimation does nothing while
        // either is null.
        endCollection = null;

        /* Set up arraylist to store received points */
        collections = new ArrayList<>();

        /* Configure and attach end point adapter */
        endAdapter = new SampleCollectionAdapter(this, collections);
        mEndSpinner.setAdapter(endAdapter);
        mEndSpinner.setOnItemSelectedListener(endListener);

        /* Configure and attach start point adapter */
        originAdapter = new SampleCollectionAdapter(this, collections);
        mOriginSpinner.setAdapter(originAdapter);
        mOriginSpinner.setOnItemSelectedListener(originListener);
    }

    /**
     * Configure the toolbar for this activity.
     */
    private void initToolbar() {
        mToolbar.setTitle(mToolbarTitle);
        setSupportActionBar(mToolbar);
    }

    /**
     * Configure the navigation menus for this activity.
     */
    private void initNavigation() {
        mNavigationView.inflateMenu(R.menu.drawer_body_distance);
        mNavigationView.setNavigationItemSelectedListener(navigationListener);
        mNavigationViewFooter.setNavigationItemSelectedListener(navigationListener);
    }

    /**
     * Initialise the drawer listener and linking to this activity.
     */
    private void initDrawer() {
        DrawerLayout.DrawerListener drawerListener = new DrawerListenerFactory().createDrawerListener(this);
        mDrawerLayout.addDrawerListener(drawerListener);
        /* Add the sliding drawer button in the action bar */
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                R.string.open_drawer, R.string.close_drawer);
        toggle.setDrawerIndicatorEnabled(true);
        toggle.syncState();
    }

    /**
     * Start background thread to get the sample collections.
     */
    private void startCollectionLoad() {
        // The thread reports back through onSampleCollectionsLoaded.
        GetCollectionsThread getCollections = new GetCollectionsThread(this);
        Thread getCollectionsThread = new Thread(getCollections);
        getCollectionsThread.start();
    }

    /**
     * Get current position mode from settings.
     */
    private void readPositionMode() {

        /* Get estimator type */
        int currentMode = new SettingsStore(this).getPositionEstimator(FilterType.POSITION_AVERAGING.ordinal());
        // The stored value is used as an index into FilterType.values(), so it must be a valid
        // ordinal. Reordering the enum changes which mode a saved setting selects.
        positionMode = FilterType.values()[currentMode];
    }

    /**
     * Start a background thread to generate the distance and bearing between the selected
     * positions.
     */
    private void startEstimation() {

        // Identity comparison: choosing the same collection for both ends does nothing, and no
        // dialog is shown.
        if (originCollection != null && endCollection != null && originCollection != endCollection) {

            /* Configure and display progress dialog */
            if (progressDialog == null) {
                // The dialog is created once and reused on later clicks.
                progressDialog = ProgressDialogFactory.createProgressDialog(this, mProcessMsg,
                        this);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

            // Only ids and the mode go to the task. It answers through onDistance and onLocations.
            DistanceTask distanceTask = new DistanceTask(this, originCollection.id, endCollection.id, positionMode);
            Thread distanceTaskThread = new Thread(distanceTask);
            distanceTaskThread.start();
        }
    }

    /**
     * Hide the progress dialog.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /* Listeners for UI buttons */


    /**
     * Handle all navigation events.
     */
    private final NavigationView.OnNavigationItemSelectedListener navigationListener = new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // This only records the target. The activity is started in onUpdate, which runs
            // through the Callback that initDrawer hands this activity to, together with the
            // drawer listener.
            mDrawerLayout.closeDrawers();

            switch (item.getItemId()) {
                case R.id.display_about_item:
                    targetActivity = ActivityType.ABOUT_ACTIVITY;
                    break;
                case R.id.display_record_item:
                    targetActivity = ActivityType.RECORD_ACTIVITY;
                    break;
                case R.id.display_collections_item:
                    targetActivity = ActivityType.MANAGE_COLLECTION_ACTIVITY;
                    break;
                case R.id.display_settings_item:
                    targetActivity = ActivityType.SETTINGS_ACTIVITY;
                    break;
                // Unknown items clear the target, so the next onUpdate starts nothing.
                default:
                    targetActivity = null;
            }

            return true;
        }
    };

    /**
     * Handle selection of origin collection.
     */
    private final android.widget.AdapterView.OnItemSelectedListener originListener =
            new android.widget.AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int position, long id) {
            // The position indexes the shared list directly, so the adapter and the list must stay
            // in step.
            originCollection = collections.get(position);
        }

        @Override
        public void onNothingSelected(android.widget.AdapterView<?> adapterView) {
            /* Do nothing, options selected by default */
        }
    };

    /**
     * Handle selection of end collection.
     */
    private final android.widget.AdapterView.OnItemSelectedListener endListener =
            new android.widget.AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int position, long id) {
            endCollection = collections.get(position);
        }

        @Override
        public void onNothingSelected(android.widget.AdapterView<?> adapterView) {
            /* Do nothing, options selected by default */
        }
    };

    /**
     * Start the distance measurement.
     */
    private final View.OnClickListener getDistanceListener =
            new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            /* Get position mode from settings */
            readPositionMode();

            /* Start distance measurement */
            startEstimation();
        }
    };


    /* Interface method implementations */

    @Override
    public void onCancel() {

        // Dismissing touches the dialog, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        });
    }

    @Override
    public void onDistance(double distance, double bearing, double altitude) {

        showDistance(distance);
        showBearing(bearing);
        showAltitude(altitude);
    }

    @Override
    public void onLocations(Location originLocation, Location endLocation) {

        /* Hide the progress dialog */
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        });

        /* Draw onto the map */
        drawOnMap(originLocation, endLocation);
    }

    @Override
    public void onSampleCollectionsLoaded(SampleCollection[] loadedCollections) {
        updateCollections(loadedCollections);
    }

    @Override
    public void onUpdate() {

        if (targetActivity != null) {

            /* Start target activity */
            startActivity(IntentFactory.createIntent(this, targetActivity));

            /* Close the current activity unless the about activity or the settings activity was started */
            if (targetActivity != ActivityType.ABOUT_ACTIVITY && targetActivity != ActivityType.SETTINGS_ACTIVITY) {
                finish();
                targetActivity = null;
            }
            // The target is cleared in every case, so a later onUpdate does not start the same
            // activity again.
            targetActivity = null;
        }
    }


    /* Default lifecycle methods */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        /* Create this layout space and bind the UI elements */
        super.onCreate(savedInstanceState);
        setContentView(R.layout.measure_distance_activity_v2);
        // Binding must happen before any bound field is used below.
        ButterKnife.bind(this);

        /* Add listener to button */
        mGetDistanceBtn.setOnClickListener(getDistanceListener);

        /* Init UI components */
        initSpinners();
        initToolbar();
        initNavigation();
        initDrawer();

        /* Load sample collections from the database */
        startCollectionLoad();
    }
}
