/*
 * Runs the main recording screen. It starts and binds a sensor service and a location recording
 * service, shows their live position estimate, and compares that estimate with a saved origin
 * collection to give distance, bearing and altitude difference. onStart checks permissions before
 * starting and binding both services, and onStop unbinds them and then either moves the recording
 * service to the foreground or stops both. Broadcasts received between onResume and onPause,
 * together with the connection callbacks, keep the readouts and buttons in step with the recording
 * service. Choosing an origin loads its raw records on a background thread and replays them
 * through a filter, after which DistanceTask compares the origin records with the current samples
 * on another thread. processThread marks the current origin load, and origin state is changed only
 * on the UI thread.
 */
package nz.ac.talretix.position_estimator.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindInt;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nz.ac.talretix.gpsapp.R;
import nz.ac.talretix.position_estimator.activities.tasks.DistanceTask;
import nz.ac.talretix.position_estimator.adapters.SampleCollectionAdapter;
import nz.ac.talretix.position_estimator.callback.Callback;
import nz.ac.talretix.position_estimator.database.DatabaseManager;
import nz.ac.talretix.position_estimator.database.access_threads.GetCollectionThread;
import nz.ac.talretix.position_estimator.database.access_threads.GetCollectionsThread;
import nz.ac.talretix.position_estimator.database.access_threads.SaveCollectionThread;
import nz.ac.talretix.position_estimator.database.models.RawData;
import nz.ac.talretix.position_estimator.database.models.SampleCollection;
import nz.ac.talretix.position_estimator.filter.PositionAlgorithm;
import nz.ac.talretix.position_estimator.services.LocationRecordingService;
import nz.ac.talretix.position_estimator.services.SensorService;
import nz.ac.talretix.position_estimator.state.RecordingState;
import nz.ac.talretix.position_estimator.estimator.DialogFactory;
import nz.ac.talretix.position_estimator.estimator.DrawerListenerFactory;
import nz.ac.talretix.position_estimator.estimator.FilterFactory;
import nz.ac.talretix.position_estimator.estimator.IntentFactory;
import nz.ac.talretix.position_estimator.sensor.InputUtils;
import nz.ac.talretix.position_estimator.sensor.PermissionHelper;
import nz.ac.talretix.position_estimator.sensor.SettingsStore;
import nz.ac.talretix.position_estimator.sensor.ShareHelper;

/**
 * Acts as the listener for the background jobs it starts. DistanceTask reports through onDistance,
 * the two database loaders report through onRawDataLoaded and onSampleCollectionsLoaded, and the
 * drawer listener built in setupDrawer receives this activity as its Callback. Results from those
 * threads are moved to the UI thread before any view is touched.
 */
public class MainActivity extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback,
        DistanceTask.ResultListener,
        Callback,
        GetCollectionThread.RawDataCallback,
        GetCollectionsThread.SampleCollectionsCallback {
    @BindView(R.id.altitude_diff_output)
    TextView mAltitudeDiffOutput;
    @BindView(R.id.distance_output)
    TextView mDistanceOutput;
    @BindView(R.id.bearing_output)
    TextView mBearingOutput;
    @BindView(R.id.processing_label)
    TextView mProcessOrigin;
    @BindString(R.string.main_toolbar)
    String mToolbarTitle;
    @BindString(R.string.altitude_format)
    String mAltitudeFormat;
    @BindString(R.string.timestamp_format)
    String mTimestampFormat;
    @BindString(R.string.uncertainty_format)
    String mUncertaintyFormat;
    @BindString(R.string.distance_format)
    String mDistanceFormat;
    @BindString(R.string.bearing_format)
    String mBearingFormat;
    @BindString(R.string.dialog_process_measurements)
    String mProcessMsg;
    @BindString(R.string.origin_none_selected_name)
    String mNoOriginName;
    @BindView(R.id.status_satellites_value)
    TextView mSatelliteOutput;
    @BindView(R.id.gps_latitude_value)
    TextView mLatOutput;
    @BindView(R.id.uncertainty_latitude_value)
    TextView mLatUncertainty;
    @BindView(R.id.gps_longitude_value)
    TextView mLonOutput;
    @BindView(R.id.uncertainty_longitude_value)
    TextView mLonUncertainty;
    @BindView(R.id.gps_altitude_value)
    TextView mAltOutput;
    @BindView(R.id.uncertainty_altitude_value)
    TextView mAltUncertainty;
    @BindView(R.id.status_state_value)
    TextView mStateOutput;
    @BindView(R.id.status_runtime_value)
    TextView mRuntimeOutput;
    /**
     * Resource integers that identify the two location provider choices kept in settings;
     * updateLocationProvider compares the saved value with them.
     */
    @BindInt(R.integer.location_provider_gps)
    int mLocationProviderGPS;
    @BindInt(R.integer.location_provider_network)
    int mLocationProviderNetwork;
    @BindView(R.id.gps_samples_value)
    TextView mSamplesOutput;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    private final String tag = "MainActivity";
    /**
     * These flags are set when a binding is requested, not when it connects. stopServices uses
     * them to decide which connections to unbind and which services to stop.
     */
    private boolean sensorServiceBound = false;
    /**
     * Null until sensorConnection connects, and null again after a disconnect.
     */
    private SensorService sensorService;
    private boolean recordingServiceBound = false;
    private LocationRecordingService recordingService;
    /**
     * Applies the saved location provider as soon as the service arrives, because onResume can
     * only do so once this field is non-null.
     */
    private final ServiceConnection sensorConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            SensorService.LocalBinder binder = (SensorService.LocalBinder) service;
            MainActivity.this.sensorService = binder.getService();

            updateLocationProvider();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            MainActivity.this.sensorService = null;
        }
    };
    /**
     * Binding to the recording service, whose records, filter and state drive most of this screen.
     */
    private final ServiceConnection recordingConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            LocationRecordingService.LocalBinder binder = (LocationRecordingService.LocalBinder) service;
            MainActivity.this.recordingService = binder.getService();
            Log.d(tag, "recording service bound");

            // The service can outlive this activity. On reconnect, the settings are read again (the
            // binding arrives after onResume) and the buttons are rebuilt from its state: Reset stays
            // enabled while any records exist or recording is active. Start and Stop follow whether
            // the service is stopped.
            if (recordingService.getRecords().size() > 0 || recordingService.getState() != RecordingState.STOPPED) {
                Log.d(tag, "Display number of measurements here if needed");
                recordingService.loadSettings();
                refreshDisplay();
                mResetBtn.setEnabled(true);
            } else {
                if (recordingService.getRecords().size() == 0) {
                    mResetBtn.setEnabled(false);
                }
            }

            if (recordingService.getState() == RecordingState.STOPPED) {
                mStopBtn.setEnabled(false);
                mStartBtn.setEnabled(true);
            } else {
                mStopBtn.setEnabled(true);
                mStartBtn.setEnabled(false);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            MainActivity.this.recordingService = null;
        }
    };
    @BindString(R.string.state_stopped)
    String mStateStopped;
    @BindString(R.string.state_recording)
    String mStateRecording;
    @BindString(R.string.state_waiting)
    String mStateWaiting;
    @BindView(R.id.drawer)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.navigation_view)
    NavigationView mNavigationView;
    @BindString(R.string.pref_location_provider)
    String mPrefsLocationProvider;
    @BindString(R.string.prefs_name)
    String mPrefsName;
    @BindString(R.string.save_measurements_dialog_title)
    String mSaveDialogTitle;
    @BindString(R.string.negative_btn_default)
    String mCancelBtn;
    @BindString(R.string.save_dialog_positive_btn)
    String mSaveDialogOkBtn;
    @BindString(R.string.error_no_name)
    String mNoNameStr;
    @BindString(R.string.error_collection_exists)
    String mNameExistsStr;
    @BindString(R.string.toast_collection_saving)
    String mSavingCollectionMsg;
    @BindString(R.string.toast_collection_save_ok)
    String mSaveOkMsg;
    @BindString(R.string.toast_collection_save_fail)
    String mSaveFailMsg;
    @BindString(R.string.error_no_measurements)
    String mNoMeasurementsStr;
    @BindView(R.id.start_btn)
    Button mStartBtn;
    @BindView(R.id.stop_btn)
    Button mStopBtn;
    @BindView(R.id.reset_btn)
    Button mResetBtn;
    @BindString(R.string.lat_lon_format)
    String mLatLonFormat;
    @BindView(R.id.navigation_view_footer)
    NavigationView mNavigationViewFooter;
    @BindView(R.id.origin_spinner)
    Spinner mOriginSpinner;
    private boolean initialised;
    /**
     * Drawer choice waiting to be launched by onUpdate; null when nothing is pending.
     */
    private IntentFactory.ActivityType pendingTarget;
    /**
     * Thread of the current origin load. processMeasurements compares its calling thread with this
     * field, so replacing or nulling the field makes a running load discard its result.
     */
    private Thread processThread;
    /**
     * Raw records of the chosen origin. They are filled on the UI thread once processing finishes
     * and copied into each DistanceTask.
     */
    private List<RawData> rawDataList;
    /**
     * Filter built from the origin records. startProcessing runs a distance task only while this
     * filter and the recording service's filter are both non-null.
     */
    private PositionAlgorithm estimator;
    /**
     * True once an origin has been processed; from then on each refresh from the service starts a
     * new distance calculation.
     */
    private boolean hasProcessedData;
    /**
     * Read from settings on every resume and used both for the origin filter and for DistanceTask.
     */
    private FilterFactory.FilterType positionType;
    /**
     * Backing list of the origin spinner's adapter. After each load, index 0 holds the no-origin
     * placeholder, so spinner positions map straight onto this list.
     */
    private List<SampleCollection> collections;
    private SampleCollectionAdapter collectionAdapter;
    private IntentFilter stateFilter;
    /**
     * Handles the service and save broadcasts named in registerStateReceiver. It is registered
     * only between onResume and onPause, so updates sent while paused are missed and onResume
     * reads the service again instead.
     */
    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("nz.ac.talretix.position_estimator.services.LocationRecordingService.ACTION_STATE_UPDATE".equals(action)) {
                RecordingState state = (RecordingState) intent.getSerializableExtra("nz.ac.talretix.position_estimator.services.SensorService.LocationRecordingService.ARG_RECORDING_STATE");
                showRecordingState(state);
            } else if ("nz.ac.talretix.position_estimator.services.SensorService.LocationRecordingService.ACTION_SATELLITE_UPDATE".equals(action)) {
                // A missing satellite count shows as 0.
                int numLocations = intent.getIntExtra("nz.ac.talretix.position_estimator.services.SensorService.LocationRecordingService.ARG_NUM_SATELLITES", 0);
                showSatelliteCount(numLocations);
            } else if ("nz.ac.talretix.position_estimator.services.SensorService.LocationRecordingService.ACTION_NEW_MEASUREMENT".equals(action)) {
                // The first measurement after a reset or a save makes Reset usable again.
                if (!mResetBtn.isEnabled()) {
                    mResetBtn.setEnabled(true);
                }

                // Before the binding connects there is no service to read; its callback refreshes
                // the display then.
                if (recordingService != null) {
                    refreshFromService();
                }
            } else if ("nz.ac.talretix.position_estimator.services.LocationRecordingService.ACTION_TIMER_TICK".equals(action)) {
                // A missing tick value shows as 00:00:00.
                long seconds = intent.getLongExtra("nz.ac.talretix.position_estimator.services.SensorService.LocationRecordingService.ARG_TIMER_SECONDS", 0);
                showRuntime(seconds);
            } else if ("nz.ac.talretix.position_estimator.database.access_threads.SaveCollectionThread.START_SAVE_COLLECTION".equals(action)) {
                Toast.makeText(MainActivity.this, mSavingCollectionMsg, Toast.LENGTH_SHORT).show();
            } else if (intent.hasExtra("nz.ac.talretix.position_estimator.database.access_threads.SaveCollectionThread.ARGS_COLLECTION_NAME")) {
                String name = intent.getStringExtra("nz.ac.talretix.position_estimator.database.access_threads.SaveCollectionThread.ARGS_COLLECTION_NAME");
                if (name == null) {
                    name = "";
                }

                if ("nz.ac.talretix.position_estimator.database.access_threads.SaveCollectionThread.SAVE_COLLECTION_OK".equals(action)) {
                    // A successful save reloads the spinner so that the new collection can be
                    // picked as an origin.
                    loadCollections();
                    Toast.makeText(MainActivity.this, mSaveOkMsg + " " + name, Toast.LENGTH_SHORT).show();
                } else if ("nz.ac.talretix.position_estimator.database.access_threads.SaveCollectionThread.SAVE_COLLECTION_FAIL".equals(action)) {
                    Toast.makeText(MainActivity.this, mSaveFailMsg + name, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    /**
     * Each selection starts over. Any earlier load is interrupted and its result ignored, then the
     * origin is either cleared or the chosen collection is loaded.
     */
    private final AdapterView.OnItemSelectedListener originSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Interrupting only asks the thread to stop, and the replay loop in
            // processMeasurements does not check for it. A stale result is dropped because
            // processThread is replaced or nulled below.
            if (processThread != null && processThread.isAlive()) {
                processThread.interrupt();
            }

            // The first entry is the "no origin" placeholder
            if (i == 0) {
                clearOrigin();
            } else {
                // Shown at once, before the load starts, so the label reflects the new choice
                // straight away.
                mProcessOrigin.setText(mProcessMsg);
                // Position i indexes collections directly because the adapter draws its entries
                // from this same list.
                processCollection(collections.get(i));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };
    /**
     * Shared by the drawer body and its footer. A selection only records the target and closes the
     * drawer; the activity itself is started later from onUpdate.
     */
    private final NavigationView.OnNavigationItemSelectedListener mNavigationListener = new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.display_about_item:
                    pendingTarget = IntentFactory.ActivityType.ABOUT_ACTIVITY;
                    break;

                case R.id.display_collections_item:
                    pendingTarget = IntentFactory.ActivityType.MANAGE_COLLECTION_ACTIVITY;
                    break;

                case R.id.display_measure_item:
                    pendingTarget = IntentFactory.ActivityType.CALCULATE_DISTANCE_ACTIVITY;
                    break;

                case R.id.display_settings_item:
                    pendingTarget = IntentFactory.ActivityType.SETTINGS_ACTIVITY;
                    break;

                default:
                    // Unknown items clear any earlier choice, so onUpdate then launches nothing.
                    pendingTarget = null;
            }

            mDrawerLayout.closeDrawers();
            return true;
        }
    };

    /**
     * May be called from the DistanceTask thread. Each show method posts its own view update to
     * the UI thread, so this works from any thread.
     */
    @Override
    public void onDistance(double distance, double bearing, double diff) {
        showAltitudeDifference(diff);
        showDistance(distance);
        showBearing(bearing);
    }

    @Override
    public void onLocations(Location l1, Location l2) {
    }

    /**
     * processMeasurements tells loads apart by the calling thread. Its result is therefore shown
     * only when this callback runs on the thread started in processCollection.
     */
    @Override
    public void onRawDataLoaded(RawData[] collection) {
        processMeasurements(Arrays.asList(collection));
    }

    /**
     * onCollectionsLoaded moves the list change onto the UI thread, so this callback can run on
     * the loader's thread.
     */
    @Override
    public void onSampleCollectionsLoaded(SampleCollection[] collections) {
        onCollectionsLoaded(collections);
    }

    /**
     * Launches the target chosen in the drawer. Settings and About open on top of this screen,
     * which stays, while the other targets replace it through finish(). pendingTarget is cleared
     * in both cases so the same choice is not launched twice.
     */
    @Override
    public void onUpdate() {
        if (pendingTarget != null) {
            startActivity(IntentFactory.createIntent(this, pendingTarget));

            if (pendingTarget != IntentFactory.ActivityType.SETTINGS_ACTIVITY &&
                    pendingTarget != IntentFactory.ActivityType.ABOUT_ACTIVITY) {
                pendingTarget = null;
                finish();
            }

            pendingTarget = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.record_distance_activity_v3);
        // Views and resource values are injected here, so setContentView must come before this
        // call and initialise must come after it.
        ButterKnife.bind(this);
        initialise();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Items other than save and share are still reported as handled, because true is returned
        // for every item.
        switch (id) {
            case R.id.action_save:
                saveMeasurements();
                break;

            case R.id.action_share:
                shareMeasurements();
                break;
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with registerStateReceiver in onResume; broadcasts sent while the activity is
        // paused are not delivered here.
        unregisterReceiver(mStateReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request made by checkPermissions(). Only a grant runs it again, so a refusal is not
            // met with the same request at once; the next start asks again.
            case 0:
                if (PermissionHelper.hasLocationPermissions(this)) {
                    checkPermissions();
                }
                break;

            // Code 1 is the request code that shareMeasurements passes to ShareHelper. The share
            // runs again whatever the user answered.
            case 1:
                shareMeasurements();
                break;
        }
    }

    @OnClick(R.id.reset_btn)
    public void onResetBtnClick() {
        resetRecording();
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerStateReceiver();
        // The position type and the service settings are read again on every resume, so changes
        // made in Settings take effect on return. When the services are bound again, the provider
        // and the settings are applied by the connection callbacks instead.
        positionType = loadPositionType();
        if (sensorService != null) {
            updateLocationProvider();
        }

        if (recordingService != null) {
            recordingService.loadSettings();
            refreshFromService();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d(tag, "MainActivity.onStart()");

        // Both services are started and bound only once permissions are held, matching the
        // unbinding that onStop performs.
        checkPermissions();
    }

    @OnClick(R.id.start_btn)
    public void onStartBtnClick() {
        startRecording();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Releases the bindings made from onStart and decides whether the recording service moves
        // to the foreground or both services stop.
        stopServices();
    }

    @OnClick(R.id.stop_btn)
    public void onStopBtnClick() {
        stopRecording();
    }

    /**
     * The sensor service may still be connecting, so it is checked for null. The recording service
     * is used directly, so it must already be connected.
     */
    private void stopRecording() {
        if (sensorService != null) {
            sensorService.stopSensing();
        }

        recordingService.stopRecording();

        mStartBtn.setEnabled(true);
        mStopBtn.setEnabled(false);
    }

    /**
     * Clears the recorded samples and the origin filter's state, then blanks the live position
     * fields. The chosen origin and its raw records stay, so later measurements are compared with
     * the same origin again.
     */
    private void resetRecording() {
        recordingService.clearRecords();
        estimator.reset();
        clearDisplay();
        mResetBtn.setEnabled(false);
    }

    /**
     * A load still running for an earlier origin is disowned, a fresh filter of the current type
     * replaces the origin estimate, and the distance readouts are blanked.
     */
    private void clearOrigin() {
        processThread = null;
        // With hasProcessedData false, refreshFromService stops starting distance tasks.
        hasProcessedData = false;
        rawDataList.clear();
        estimator = FilterFactory.createFilter(positionType);
        mAltitudeDiffOutput.setText("");
        mDistanceOutput.setText("");
        mBearingOutput.setText("");
        mProcessOrigin.setText("");
    }

    /**
     * Shares the recorded samples under a timestamp name. The final argument 1 is the permission
     * request code that comes back to onRequestPermissionsResult and repeats this call.
     */
    private void shareMeasurements() {
        ShareHelper helper = new ShareHelper();
        String name = currentTimestamp();
        List<RawData> data = recordingService.getRecords();
        helper.share(this, name, data.toArray(new RawData[data.size()]), 1);
    }

    /**
     * Uses the resource pattern with the device locale. The same value is the default collection
     * name in the save dialog.
     */
    private String currentTimestamp() {
        return new SimpleDateFormat(mTimestampFormat, Locale.getDefault()).format(new Date());
    }

    /**
     * An AlertDialog's buttons exist only after it is shown, so they are wired here. Giving the
     * positive button its own click listener replaces the default handler that dismisses the
     * dialog, which lets a validation error keep the dialog open.
     */
    private DialogInterface.OnShowListener createDialogShowListener(final AlertDialog dialog) {
        return new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                EditText nameInput = (EditText) dialog.findViewById(R.id.edit_text_dialog_input);
                TextInputLayout inputLayout = (TextInputLayout) dialog.findViewById(R.id.edit_text_dialog_layout);
                DrawerListenerFactory factory = new DrawerListenerFactory();
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                View.OnClickListener clickListener = createSaveClickListener(dialog, nameInput, inputLayout);
                positiveButton.setOnClickListener(clickListener);

                Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                clickListener = factory.createDismissingClickListener(getApplicationContext(), inputLayout, dialog);
                negativeButton.setOnClickListener(clickListener);
            }
        };
    }

    /**
     * Checks the typed name in order: first empty after trimming, then already used by a saved
     * collection. Either failure shows an error on the input layout and leaves the dialog open;
     * only a valid name saves, hides the keyboard and dismisses.
     */
    private View.OnClickListener createSaveClickListener(final AlertDialog dialog, final EditText nameInput, final TextInputLayout textInputLayout) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatabaseManager manager = DatabaseManager.getInstance();
                // Because of the trim, a name made only of spaces counts as empty.
                String name = nameInput.getText().toString().trim();

                if (TextUtils.isEmpty(name)) {
                    textInputLayout.setError(mNoNameStr);
                } else if (manager.findCollectionByName(name) != null) {
                    textInputLayout.setError(mNameExistsStr);
                } else {
                    saveCollection(name);
                    InputUtils.hideKeyboard(getApplicationContext(), textInputLayout);
                    dialog.dismiss();
                }
            }
        };
    }

    /**
     * The position and uncertainty helpers share one rule. The marker value gives an empty field,
     * and any other value is formatted with a resource pattern in the default locale.
     */
    private void showLatitude(double latitude) {
        String text = "";

        if (latitude != Double.MIN_VALUE) {
            text = String.format(mLatLonFormat, latitude);
        }

        mLatOutput.setText(text);
    }

    private void showSampleCount(int size) {
        mSamplesOutput.setText(String.valueOf(size));
    }

    /**
     * Splits whole seconds into hours, minutes and seconds, each padded to two digits. For
     * example, 3725 gives 3725/3600 = 1 hour, (3725/60)%60 = 62%60 = 2 minutes and 3725%60 = 5
     * seconds, shown as 01:02:05. Hours are not wrapped, so 90000 seconds shows as 25:00:00.
     */
    private void showRuntime(long seconds) {
        String formatted = String.format(Locale.getDefault(),
                "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        mRuntimeOutput.setText(formatted);
    }

    /**
     * The records are put into an array before the service list is cleared, and that array is what
     * the save thread receives. The collection time is whole seconds since the epoch. Saving runs
     * on its own thread while the screen resets at once; the receiver listens for the save start,
     * success and failure broadcasts.
     */
    private void saveCollection(String name) {
        List<RawData> list = recordingService.getRecords();
        RawData[] data = list.toArray(new RawData[list.size()]);
        recordingService.clearRecords();
        SampleCollection sampleCollection = new SampleCollection();
        sampleCollection.name = name;
        sampleCollection.time = System.currentTimeMillis() / 1000L;

        SaveCollectionThread thread = new SaveCollectionThread(data, sampleCollection, getApplicationContext());
        new Thread(thread).start();

        resetRecording();
    }

    /**
     * Replays a saved collection through a fresh filter of the current position type. The list
     * must hold at least one record, because the first one seeds the filter. Each later record is
     * applied with the time gap to the one before it. For example, times 100, 103 and 110 give
     * updates with gaps 3 and 7, in the units of RawData.time. The result is handed to the UI
     * thread, and dropped there when a newer origin choice has replaced or cleared this load.
     */
    private void processMeasurements(final List<RawData> list) {
        // Captured before anything is posted, so that the UI runnables can tell whether this load
        // is still the current one.
        final Thread loader = Thread.currentThread();
        RawData data = list.get(0);
        // The first record both creates and seeds the filter, which is why the loop below starts
        // at index 1.
        final PositionAlgorithm filter = FilterFactory.createAndApplyFilter(positionType, data);
        long previousTime = data.time;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the current load may show the progress label; a load that has been replaced
                // leaves the label alone.
                if (loader == processThread) {
                    mProcessOrigin.setText(mProcessMsg);
                }
            }
        });

        for (int i = 1; i < list.size(); i++) {
            data = list.get(i);
            long tdiff = data.time - previousTime;
            filter.update(data, tdiff);
            previousTime = data.time;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loader != processThread) {
                    return;
                }
                // Origin state is swapped only on the UI thread, where refreshFromService and
                // startProcessing read it.
                mProcessOrigin.setText("");
                rawDataList.clear();
                rawDataList.addAll(list);
                estimator = filter;

                // startProcessing runs the first distance calculation at once; setting
                // hasProcessedData afterwards lets later measurements trigger more.
                startProcessing();
                hasProcessedData = true;
            }
        });
    }

    private void showRecordingState(RecordingState state) {
        switch (state) {
            case STOPPED:
                mStateOutput.setText(mStateStopped);
                break;

            case WAITING:
                mStateOutput.setText(mStateWaiting);
                break;

            case RECORDING:
                mStateOutput.setText(mStateRecording);
                break;
        }
    }

    /**
     * processThread is assigned before the thread starts, so the identity check in
     * processMeasurements finds this loader current.
     */
    private void processCollection(SampleCollection collection) {
        GetCollectionThread thread = new GetCollectionThread(MainActivity.this, collection.id);
        processThread = new Thread(thread);
        processThread.start();
    }

    private void showLatitudeUncertainty(double latitudeUncertainty) {
        String text = "";

        if (latitudeUncertainty != Double.MIN_VALUE) {
            // The resource pattern is wrapped with a plus-minus sign and a metre unit, so it must
            // hold exactly one numeric specifier; 2.5 with a pattern such as %.1f reads ±2.5m.
            text = String.format("±" + mUncertaintyFormat + "m", latitudeUncertainty);
        }

        mLatUncertainty.setText(text);
    }

    private void showSatelliteCount(int satelliteCount) {
        mSatelliteOutput.setText(String.valueOf(satelliteCount));
    }

    /**
     * The placeholder carries only the no-origin name. It is rebuilt in front of the loaded
     * collections on every load, which keeps spinner position 0 for clearing the origin.
     */
    private void onCollectionsLoaded(final SampleCollection[] collections) {
        final SampleCollection collection = new SampleCollection();
        collection.name = mNoOriginName;

        // The spinner reads this list on the UI thread, so it is changed there too.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.collections.clear();
                MainActivity.this.collections.add(collection);
                MainActivity.this.collections.addAll(Arrays.asList(collections));
                collectionAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showLongitude(double longitude) {
        String text = "";

        if (longitude != Double.MIN_VALUE) {
            text = String.format(mLatLonFormat, longitude);
        }

        mLonOutput.setText(text);
    }

    private void showLongitudeUncertainty(double longitudeUncertainty) {
        String text = "";

        if (longitudeUncertainty != Double.MIN_VALUE) {
            text = String.format("±" + mUncertaintyFormat + "m", longitudeUncertainty);
        }

        mLonUncertainty.setText(text);
    }

    private void showAltitude(double altitude) {
        String text = "";

        if (altitude != Double.MIN_VALUE) {
            text = String.format(mAltitudeFormat, altitude);
        }

        mAltOutput.setText(text);
    }

    private void showAltitudeUncertainty(double altitudeUncertainty) {
        String text = "";

        if (altitudeUncertainty != Double.MIN_VALUE) {
            text = String.format("±" + mUncertaintyFormat + "m", altitudeUncertainty);
        }

        mAltUncertainty.setText(text);
    }

    /**
     * While permissions are missing, the services are neither started nor bound. The request
     * result comes back with code 0 and, once granted, runs this check again.
     */
    private void checkPermissions() {
        if (!PermissionHelper.hasLocationPermissions(this)) {
            PermissionHelper.requestLocationPermissions(this, 0);
            // The flags are cleared so that stopServices does not unbind connections that were
            // never made.
            sensorServiceBound = false;
            recordingServiceBound = false;
        } else {
            startSensorService();
            startRecordingService();
        }
    }

    /**
     * This helper and the distance and bearing helpers post to the UI thread because onDistance
     * can be called from the distance task's thread.
     */
    private void showAltitudeDifference(final double diff) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAltitudeDiffOutput.setText(String.format(mAltitudeFormat, diff));
            }
        });
    }

    /**
     * The service is started as well as bound, so it keeps running after onStop unbinds unless
     * stopServices stops it. The connection arrives later, so sensorService stays null until
     * onServiceConnected even though the flag is already set.
     */
    private void startSensorService() {
        Intent intent = new Intent(this, SensorService.class);
        startService(intent);
        bindService(intent, sensorConnection, Context.BIND_AUTO_CREATE);
        sensorServiceBound = true;
    }

    private void showDistance(final double distance) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDistanceOutput.setText(String.format(mDistanceFormat, distance));
            }
        });
    }

    /**
     * Follows the same start-then-bind pattern; recordingService can be used only after
     * recordingConnection connects.
     */
    private void startRecordingService() {
        Intent intent = new Intent(this, LocationRecordingService.class);
        startService(intent);
        bindService(intent, recordingConnection, Context.BIND_AUTO_CREATE);
        recordingServiceBound = true;
    }

    private void showBearing(final double bearing) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBearingOutput.setText(String.format(mBearingFormat, bearing));
            }
        });
    }

    private void stopServices() {
        // The bindings made in onStart() are released; the flags still tell which were made
        if (sensorServiceBound) {
            unbindService(sensorConnection);
        }
        if (recordingServiceBound) {
            unbindService(recordingConnection);
        }

        // Keep the recording service alive in the foreground while it still holds data or is running
        if (recordingService == null || recordingService.getRecords().size() > 0 || recordingService.getState() != RecordingState.STOPPED) {
            // This branch is also taken when the recording service never connected, because its
            // state cannot be read. In that case the service is sent the foreground action instead
            // of being stopped.
            Intent intent = new Intent(this, LocationRecordingService.class);
            intent.setAction("nz.ac.talretix.position_estimator.services.LocationRecordingService.ACTION_START_FOREGROUND");
            startService(intent);
        } else {
            // The service holds no records and recording is stopped, so both services are stopped
            // outright. Each one is stopped only if this activity bound it, and its flag is then
            // cleared.
            if (recordingServiceBound) {
                Intent recIntent = new Intent(this, LocationRecordingService.class);
                stopService(recIntent);
                recordingServiceBound = false;
            }

            if (sensorServiceBound) {
                Intent sensorIntent = new Intent(this, SensorService.class);
                stopService(sensorIntent);
                sensorServiceBound = false;
            }
        }
    }

    private void initialise() {
        mStateOutput.setText(mStateStopped);
        rawDataList = new ArrayList<>();
        hasProcessedData = false;
        initialised = false;
        clearDisplay();
        // Runs once from onCreate after injection. The spinner and its adapter are set up before
        // the collections load so that the loader's result has a list to fill.
        setupCollections();
        setupToolbar();
        setupNavigation();
        setupDrawer();
    }

    /**
     * Full refresh used when the recording service connects. It shows the live estimate through
     * refreshFromService, plus the sample count, satellite count and recording state read directly
     * from the service.
     */
    private void refreshDisplay() {
        refreshFromService();
        showSampleCount(recordingService.getRecords().size());
        showSatelliteCount(recordingService.getSatelliteCount());
        showRecordingState(recordingService.getState());
    }

    /**
     * A new filter is built on every resume. Its seven actions are the ones mStateReceiver checks,
     * and onPause removes the registration.
     */
    private void registerStateReceiver() {
        stateFilter = new IntentFilter();
        stateFilter.addAction("nz.ac.talretix.position_estimator.database.access_threads.SaveCollectionThread.START_SAVE_COLLECTION");
        stateFilter.addAction("nz.ac.talretix.position_estimator.database.access_threads.SaveCollectionThread.SAVE_COLLECTION_OK");
        stateFilter.addAction("nz.ac.talretix.position_estimator.database.access_threads.SaveCollectionThread.SAVE_COLLECTION_FAIL");
        stateFilter.addAction("nz.ac.talretix.position_estimator.services.SensorService.LocationRecordingService.ACTION_NEW_MEASUREMENT");
        stateFilter.addAction("nz.ac.talretix.position_estimator.services.SensorService.LocationRecordingService.ACTION_SATELLITE_UPDATE");
        stateFilter.addAction("nz.ac.talretix.position_estimator.services.LocationRecordingService.ACTION_STATE_UPDATE");
        stateFilter.addAction("nz.ac.talretix.position_estimator.services.LocationRecordingService.ACTION_TIMER_TICK");
        registerReceiver(mStateReceiver, stateFilter);
    }

    private void setupToolbar() {
        mToolbar.setTitle(mToolbarTitle);
        setSupportActionBar(mToolbar);
    }

    /**
     * The body menu is inflated here. The footer gets the same listener, so its items go through
     * the same switch.
     */
    private void setupNavigation() {
        mNavigationView.inflateMenu(R.menu.drawer_body_main);
        mNavigationView.setNavigationItemSelectedListener(mNavigationListener);
        mNavigationViewFooter.setNavigationItemSelectedListener(mNavigationListener);
    }

    /**
     * The drawer listener receives this activity as its Callback. syncState matches the toolbar
     * indicator to whether the drawer is open.
     */
    private void setupDrawer() {
        DrawerLayout.DrawerListener listener = new DrawerListenerFactory().createDrawerListener(this);
        mDrawerLayout.addDrawerListener(listener);

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.open_drawer, R.string.close_drawer);
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerToggle.syncState();
    }

    private void setupCollections() {
        setupOriginSpinner();
        loadCollections();
    }

    private void setupOriginSpinner() {
        collections = new ArrayList<>();
        collectionAdapter = new SampleCollectionAdapter(this, collections);
        mOriginSpinner.setAdapter(collectionAdapter);
        mOriginSpinner.setOnItemSelectedListener(originSelectedListener);
    }

    /**
     * Called for each new measurement and on resume. The sample count falls back to 0 for a null
     * list, and the position fields stay as they are while the service has no filter. Once an
     * origin has been processed, every refresh also starts a new distance calculation.
     */
    private void refreshFromService() {
        List<RawData> data = recordingService.getRecords();
        PositionAlgorithm recordingAlgo = recordingService.getFilter();
        showSampleCount(data != null ? data.size() : 0);

        if (recordingAlgo != null) {
            showLatitude(recordingAlgo.getX());
            showLatitudeUncertainty(recordingAlgo.getXError());
            showLongitude(recordingAlgo.getY());
            showLongitudeUncertainty(recordingAlgo.getYError());
            showAltitude(recordingAlgo.getZ());
            showAltitudeUncertainty(recordingAlgo.getZError());
        }

        if (hasProcessedData) {
            startProcessing();
        }
    }

    /**
     * The distance task receives arrays built from the origin records and the current samples,
     * plus the position type; the two filters only decide whether it runs. Each call starts its
     * own thread, and the results arrive through onDistance.
     */
    private void startProcessing() {
        PositionAlgorithm recordingAlgo = recordingService.getFilter();

        if (recordingAlgo != null && estimator != null) {
            RawData[] originData = rawDataList.toArray(new RawData[0]);
            RawData[] sampledData = recordingService.getRecords().toArray(new RawData[0]);
            DistanceTask distanceTask = new DistanceTask(this, originData, sampledData, positionType);
            Thread distanceCalcThread = new Thread(distanceTask);
            distanceCalcThread.start();
        }
    }

    private void clearDisplay() {
        Log.d(tag, "clearing display");
        // The distance readouts are not touched here; clearOrigin blanks those.
        showSampleCount(0);
        showSatelliteCount(0);
        // Double.MIN_VALUE marks a missing value and blanks the field
        showLatitude(Double.MIN_VALUE);
        showLatitudeUncertainty(Double.MIN_VALUE);
        showLongitude(Double.MIN_VALUE);
        showLongitudeUncertainty(Double.MIN_VALUE);
        showAltitude(Double.MIN_VALUE);
        showAltitudeUncertainty(Double.MIN_VALUE);
    }

    /**
     * Needs at least one record. Recording is stopped before the name dialog appears, so no
     * samples are added between naming and saving, and the name defaults to the current timestamp.
     */
    private void saveMeasurements() {
        if (recordingService.getRecords().size() == 0) {
            Toast.makeText(this, mNoMeasurementsStr, Toast.LENGTH_SHORT).show();
        } else {
            stopRecording();

            AlertDialog dialog;
            dialog = new DialogFactory().createEditTextDialog(this, currentTimestamp(), mSaveDialogTitle, mSaveDialogOkBtn, mCancelBtn);
            dialog.setOnShowListener(createDialogShowListener(dialog));
            dialog.show();

            InputUtils.hideKeyboard(this);
        }
    }

    /**
     * When no provider is saved, the GPS value is the default. A saved value that matches neither
     * resource leaves the provider unchanged. sensorService must be connected, which both callers
     * ensure.
     */
    private void updateLocationProvider() {
        SettingsStore settings = new SettingsStore(this);
        int savedProvider = settings.getLocationProvider(mLocationProviderGPS);

        if (savedProvider == mLocationProviderGPS) {
            sensorService.setProvider(LocationManager.GPS_PROVIDER);
        } else if (savedProvider == mLocationProviderNetwork) {
            sensorService.setProvider(LocationManager.NETWORK_PROVIDER);
        }
    }

    /**
     * Runs on its own thread and returns its result through onSampleCollectionsLoaded. It is
     * called at startup and after each successful save.
     */
    private void loadCollections() {
        GetCollectionsThread measurementsThread = new GetCollectionsThread(this);
        new Thread(measurementsThread).start();
    }

    /**
     * The setting stores the enum ordinal and defaults to position averaging. The ordinal indexes
     * values(), so reordering FilterType changes which filter a saved setting selects, and an
     * index outside the enum throws.
     */
    private FilterFactory.FilterType loadPositionType() {
        SettingsStore settings = new SettingsStore(this);
        int typeIndex = settings.getPositionEstimator(FilterFactory.FilterType.POSITION_AVERAGING.ordinal());
        return FilterFactory.FilterType.values()[typeIndex];
    }

    /**
     * Needs both services connected. Sensing starts first, then recording, and the Start and Stop
     * buttons swap their enabled state.
     */
    private void startRecording() {
        sensorService.startSensing();
        recordingService.startRecording();
        mStartBtn.setEnabled(false);
        mStopBtn.setEnabled(true);
    }
}
