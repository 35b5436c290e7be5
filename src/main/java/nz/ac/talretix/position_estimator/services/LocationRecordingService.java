/*
 * Records location and sensor samples, controlled by bound clients or by its own notification.
 * Measurements and satellite counts arrive as local broadcasts from SensorService. Each kept
 * measurement is appended to records, fed to the position filter and announced either through the
 * foreground notification or through a broadcast. A Stopwatch drives a once-per-second timer that
 * is shown the same way. startRecording moves the state from STOPPED to WAITING or RECORDING,
 * WAITING becomes RECORDING on the first incoming broadcast, and stopRecording returns to STOPPED.
 * Settings and the filter are reloaded at creation and whenever loadSettings or clearRecords runs.
 */
package nz.ac.talretix.position_estimator.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nz.ac.talretix.gpsapp.R;
import nz.ac.talretix.position_estimator.activities.MainActivity;
import nz.ac.talretix.position_estimator.database.models.RawData;
import nz.ac.talretix.position_estimator.filter.PositionAlgorithm;
import nz.ac.talretix.position_estimator.state.RecordingState;
import nz.ac.talretix.position_estimator.estimator.FilterFactory;
import nz.ac.talretix.position_estimator.sensor.RawDataBuilder;
import nz.ac.talretix.position_estimator.sensor.SettingsStore;
import nz.ac.talretix.position_estimator.stopwatch.Stopwatch;
import nz.ac.talretix.position_estimator.stopwatch.listener.TickListener;

/**
 * Service to perform location recording
 *
 */
public class LocationRecordingService extends Service implements TickListener {

    /**
     * Derived from the class hash so the foreground notification keeps one fixed id for the life
     * of the process; the target alert uses id 0 and so stays separate.
     */
    public static final int NOTIFICATION_ID = LocationRecordingService.class.hashCode();


    private RecordingState state;
    private Stopwatch stopwatch;
    /**
     * Latest satellite count; clearRecords resets it to 0 when not recording.
     */
    private int satellites;
    private IntentFilter intentFilter;
    private List<RawData> records;
    private PositionAlgorithm filter;
    /**
     * ignoredCount counts measurements skipped since creation or the last clearRecords, and
     * skipping stops once it reaches ignoreTotal.
     */
    private boolean ignoreEnabled;
    private int ignoredCount;
    private int ignoreTotal;
    /**
     * Set by ACTION_START_FOREGROUND; while it is true, updates go to the notification instead of
     * being broadcast.
     */
    private boolean inForeground = false;
    /**
     * Last formatted elapsed time, shown in the notification text while recording.
     */
    private String timerText;
    /**
     * Set from the alarm setting in loadSettings and cleared once the alert fires, so the target
     * alert shows at most once per settings load.
     */
    private boolean alarmPending = true;
    /**
     * Both filter errors must fall below this value to raise the alert; the stored default is -1.
     */
    private float targetUncertainty;

    private final IBinder binder = new LocalBinder();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are dropped entirely while stopped, so neither samples nor satellite
            // counts change.
            if(state == RecordingState.STOPPED) {
                return;
            }
            // The first broadcast of either kind after starting with no records marks the move to
            // real recording.
            if (state == RecordingState.WAITING) {
                state = RecordingState.RECORDING;
                broadcastState();
            }
            String action = intent.getAction();
            if (SensorService.ACTION_UPDATE_SATELLITES.equals(action)) {
                satellites = intent.getIntExtra(SensorService.ARGS_SATELLITES, 0);
                broadcastSatellites();
            } else if (SensorService.ACTION_RECEIVED_MEASUREMENTS.equals(action)) {
                // With ignoreTotal 3, the first three measurements only increment ignoredCount and
                // the fourth is stored. The default ignoreTotal of -1 makes this test false from
                // the start, so nothing is skipped.
                if (ignoreEnabled && ignoredCount < ignoreTotal) {
                        ignoredCount++;
                } else {
                    storeMeasurement(intent);
                    publishLatest();
                    // Check if target uncertainty has been reached
                    if (alarmPending && targetReached()) {
                        alarmPending = false;
                        showTargetNotification();
                    }
                }
            }
        }
    };

    ////////////////////////
    // Utility Methods
    private void storeMeasurement(Intent intent) {
        // Rebuilds a RawData record from the extras SensorService put in the intent, keeps it and
        // feeds it to the filter, so the filter's errors reflect every stored sample.
        Location location = intent.getParcelableExtra(SensorService.ARGS_LOCATION);
        float[] accel = intent.getFloatArrayExtra(SensorService.ARGS_ACCEL);
        float[] gyro = intent.getFloatArrayExtra(SensorService.ARGS_GYRO);
        float[] magneticField = intent.getFloatArrayExtra(SensorService.ARGS_MAGNETIC_FIELD);
        RawData record = new RawDataBuilder().toRawData(location, accel, gyro, magneticField);
        this.records.add(record);
        filter.update(record, 0d);
    }

    /**
     * Sent with the context's sendBroadcast, not through LocalBroadcastManager.
     */
    private void broadcastTick(long second) {
        Intent intent = new Intent();
        intent.setAction(LocationRecordingService.ACTION_TIMER_TICK);
        intent.putExtra(LocationRecordingService.ARG_TIMER_SECONDS, second);
        this.sendBroadcast(intent);
    }

    private void broadcastMeasurement(RawData record) {
        Intent intent = new Intent();
        intent.setAction(LocationRecordingService.ACTION_NEW_MEASUREMENT);
        intent.putExtra(LocationRecordingService.ARG_MEASUREMENT, record);
        this.sendBroadcast(intent);
    }

    private void broadcastSatellites() {
        Intent intent = new Intent();
        intent.setAction(LocationRecordingService.ACTION_SATELLITE_UPDATE);
        intent.putExtra(LocationRecordingService.ARG_NUM_SATELLITES, satellites);
        this.sendBroadcast(intent);
    }

    /**
     * The launcher icon is scaled to 128 by 128 pixels for the large notification icon.
     */
    private void applyIcons(NotificationCompat.Builder builder) {
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.pos_estimator);
        Bitmap scaledIcon = Bitmap.createScaledBitmap(
                largeIcon,
                128, 128, false);
        builder.setSmallIcon(R.drawable.position_estimator_small)
                .setLargeIcon(scaledIcon);
    }

    /**
     * Outside STOPPED, the expanded view adds a second line with the record count under the given
     * text, for example "00:01:05" then "12" followed by the recorded suffix.
     */
    private void setText(NotificationCompat.Builder builder, String text) {
        builder.setContentText(text);
        if (state != RecordingState.STOPPED) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text + "\n" + this.records.size() + " " + getResources().getString(R.string.recorded_suffix)));
        }
    }

    private void setTitle(NotificationCompat.Builder builder, String text) {
        builder.setContentTitle(text);
    }

    /**
     * The action sends ACTION_STOP_RECORDING back to this service, and onStartCommand handles it
     * by shutting down both services.
     */
    private void addStopAction(NotificationCompat.Builder builder) {

        Intent stopIntent = new Intent(this, LocationRecordingService.class);
        stopIntent.setAction(LocationRecordingService.ACTION_STOP_RECORDING);
        PendingIntent pendingIntent =
                PendingIntent.getService(this, 0, stopIntent, 0);

        builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, getResources().getString(R.string.clear_label), pendingIntent);
    }

    /**
     * Only called right after storeMeasurement, so the list is non-empty and its last element is
     * the record just added.
     */
    private void publishLatest() {
        if (inForeground) {
            refreshNotification();
        } else {
            this.broadcastMeasurement(this.records.get(records.size() - 1));
        }
    }

    /**
     * Compares both axis errors of the filter with targetUncertainty using a strict less-than.
     */
    private boolean targetReached() {
        return this.filter != null && this.filter.getXError() < this.targetUncertainty && this.filter.getYError() < this.targetUncertainty;
    }

    /**
     * Posts a separate alert with the default sound and vibration; its content intent is empty.
     */
    private void showTargetNotification() {
        Context context = getApplicationContext();
        Intent notIntent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.pos_estimator)
                .setContentIntent(contentIntent)
                .setContentTitle("Position Estimator")
                .setContentText("Target uncertainty reached")
                .build();

        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notification);
    }

    /**
     * Runs once, from onCreate. It starts in STOPPED with no records, loads the settings and the
     * filter, then registers the receiver for SensorService's two local broadcast actions.
     * Creating the Stopwatch already dispatches a 0-second tick to updateTimer, which sets
     * timerText.
     */
    private void initialize() {
        this.state = RecordingState.STOPPED;

        this.records = new ArrayList<>();

        this.intentFilter = new IntentFilter();
        intentFilter.addAction(SensorService.ACTION_UPDATE_SATELLITES);
        intentFilter.addAction(SensorService.ACTION_RECEIVED_MEASUREMENTS);

        this.stopwatch = new Stopwatch(this);

        this.loadSettings();
        this.ignoredCount = 0;

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
        this.broadcastState();
    }

    /**
     * Must run before refreshNotification can do anything, because that method does nothing until
     * inForeground is set.
     */
    private void startForegroundNotification() {
        this.inForeground = true;
        NotificationCompat.Builder builder = createBuilder();
        setTitle(builder, stateText());
        setText(builder, this.records.size() + " " + getResources().getString(R.string.recorded_suffix));
        addStopAction(builder);
        this.startForeground(NOTIFICATION_ID, builder.build());
    }

    /**
     * Stops SensorService as well, so sensing ends even if a client still holds it; stopSelf then
     * ends this service.
     */
    private void finishService() {
        stopForeground(true);
        this.stopService(new Intent(this, SensorService.class));
        stopSelf();
    }

    /**
     * While stopped the text shows the record count; otherwise it shows timerText, which every
     * tick refreshes.
     */
    private void refreshNotification() {
        if (inForeground) {
            NotificationCompat.Builder builder = createBuilder();
            setTitle(builder, stateText());
            addStopAction(builder);
            if (state == RecordingState.STOPPED) {
                setText(builder, this.records.size() + " " + getResources().getString(R.string.recorded_suffix));
            } else {
                setText(builder, this.timerText);
            }
            this.startForeground(NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * WAITING is shown with the same text as RECORDING.
     */
    private String stateText() {
        String text = "";
        switch (state) {
            case RECORDING:
            case WAITING:
                text = getString(R.string.state_recording);
                break;
            case STOPPED:
                text = getString(R.string.state_stopped);
                break;
        }
        return text;
    }

    /**
     * Tapping the notification opens MainActivity in a fresh task, and setOngoing keeps the user
     * from swiping the notification away.
     */
    private NotificationCompat.Builder createBuilder() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.setAction(LocationRecordingService.MAIN_ACTION);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent mainPendingIntent =
                PendingIntent.getActivity(this, 0, mainIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setTicker(getResources().getString(R.string.app_name))
                .setContentIntent(mainPendingIntent)
                .setOngoing(true);
        applyIcons(builder);
        return builder;
    }

    /**
     * The state enum travels as a Serializable extra.
     */
    private void broadcastState() {
        Intent intent = new Intent();
        intent.setAction(LocationRecordingService.ACTION_STATE_UPDATE);
        intent.putExtra(LocationRecordingService.ARG_RECORDING_STATE, this.state);
        this.sendBroadcast(intent);
    }

    //////////////////////
    // PUBLIC API METHODS

    public List<RawData> getRecords() {
        return this.records;
    }

    public RecordingState getState() {
        return this.state;
    }

    /**
     * Starts in WAITING only when no records exist yet, so a resumed recording goes straight to
     * RECORDING. The state is broadcast twice here, once inside setState.
     */
    public void startRecording() {
        if (this.records.size() > 0) {
            this.setState(RecordingState.RECORDING);
        } else {
            this.setState(RecordingState.WAITING);
        }
        this.stopwatch.start();
        this.broadcastState();
    }

    /**
     * The stored estimator index selects FilterFactory.FilterType by ordinal, and the default 0
     * selects the first type. The new filter replays every stored record so its error estimate
     * matches the data already recorded. Reloading also re-arms the alarm when the alarm is
     * enabled.
     */
    public void loadSettings() {
        SettingsStore settingsStore = new SettingsStore(this);
        FilterFactory.FilterType type = FilterFactory.FilterType.values()[settingsStore.getPositionEstimator(0)];
        this.filter = FilterFactory.createFilter(type);
        // Process current records
        if (this.records != null && !this.records.isEmpty()) {
            for (RawData rawData : this.records) {
                filter.update(rawData, 0d);
            }
        }
        this.alarmPending = settingsStore.getUseAlarm(false);
        this.targetUncertainty = settingsStore.getAlarmTriggerCondition(-1);
        this.ignoreEnabled = settingsStore.getUseIgnore(false);
        this.ignoreTotal = settingsStore.getIgnoreTotal(-1);

    }

    /**
     * Records are kept, and the stopwatch keeps its accumulated time, so a later startRecording
     * continues the count.
     */
    public void stopRecording() {
        this.setState(RecordingState.STOPPED);
        this.stopwatch.stop();
    }

    /**
     * Also resets the ignore counter, so the next samples are skipped again. The satellite count
     * is zeroed only in WAITING or STOPPED.
     */
    public void clearRecords() {
        this.records.clear();
        // A fresh filter of the set type, so the next recording starts from no samples
        this.loadSettings();
        this.stopwatch.reset();
        this.ignoredCount = 0;
        if (this.state == RecordingState.WAITING || this.state == RecordingState.STOPPED) {
            this.satellites = 0;
            broadcastSatellites();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        this.initialize();
    }

    @Override
    public void onDestroy() {
        // Stops the timer thread, then unregisters the local receiver registered in initialize.
        if (this.stopwatch != null) {
            this.stopwatch.stop();
        }
        stopForeground(true);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent
        String action = intent != null ? intent.getAction() : null;
        // With no action, the service leaves the foreground and removes its notification but keeps
        // running. The stop and kill actions both end both services.
        if (action != null) {
            Log.d("RecordingService", "onStartCommand action:\t" + action);
            if (action.equals(LocationRecordingService.ACTION_START_FOREGROUND)) {
                this.startForegroundNotification();
            } else if (action.equals(LocationRecordingService.ACTION_STOP_RECORDING)) {
                this.finishService();
            } else if (action.equals(LocationRecordingService.ACTION_KILL_SERVICE)) {
                this.finishService();
            }
        } else {
            inForeground = false;
            stopForeground(true);
        }
        // START_STICKY asks the system to recreate the service after it is killed; the recreated
        // instance runs initialize again and starts with no records.
        return Service.START_STICKY;
    }

    /**
     * Public, so bound clients can set any state directly; each change is broadcast.
     */
    public void setState(RecordingState state) {
        this.state = state;
        this.broadcastState();
    }

    public int getSatelliteCount() {
        return this.satellites;
    }

    public PositionAlgorithm getFilter() {
        return this.filter;
    }

    /**
     * Formats seconds as hours, minutes and seconds, for example 3725 gives 01:02:05. Hours are
     * not wrapped, so 90000 gives 25:00:00.
     */
    public void updateTimer(long second) {
        this.timerText = String.format(Locale.getDefault(),
                "%02d:%02d:%02d", second / 3600, (second / 60) % 60, second % 60);
        if (inForeground) {
            refreshNotification();
        } else {
            this.broadcastTick(second);
        }
    }

    @Override
    public void onTick(long second) {
        this.updateTimer(second);
    }

    /**
     * Returned from onBind so that clients in the same process can call this service directly.
     */
    public class LocalBinder extends Binder {
        public LocationRecordingService getService() {
            // Return this instance so clients can call public methods
            return LocationRecordingService.this;
        }
    }

    ///////////////////////
    //////  CONSTANTS  /////
    //////////////////////

    public final static String ACTION_NEW_MEASUREMENT = "nz.ac.talretix.position_estimator.services.SensorService.LocationRecordingService.ACTION_NEW_MEASUREMENT";
    /**
     * These actions and extras go out with sendBroadcast. The private actions are only used in
     * intents addressed to this service or to MainActivity.
     */
    public final static String ACTION_SATELLITE_UPDATE = "nz.ac.talretix.position_estimator.services.SensorService.LocationRecordingService.ACTION_SATELLITE_UPDATE";
    public final static String ACTION_STATE_UPDATE = "nz.ac.talretix.position_estimator.services.LocationRecordingService.ACTION_STATE_UPDATE";
    public final static String ACTION_TIMER_TICK = "nz.ac.talretix.position_estimator.services.LocationRecordingService.ACTION_TIMER_TICK";
    public final static String ARG_MEASUREMENT = "nz.ac.talretix.position_estimator.services.SensorService.LocationRecordingService.ARG_MEASUREMENT";
    public final static String ARG_NUM_SATELLITES = "nz.ac.talretix.position_estimator.services.SensorService.LocationRecordingService.ARG_NUM_SATELLITES";
    public final static String ARG_RECORDING_STATE = "nz.ac.talretix.position_estimator.services.SensorService.LocationRecordingService.ARG_RECORDING_STATE";
    public static final String ARG_TIMER_SECONDS = "nz.ac.talretix.position_estimator.services.SensorService.LocationRecordingService.ARG_TIMER_SECONDS";
    private static final String ACTION_START_FOREGROUND = "nz.ac.talretix.position_estimator.services.LocationRecordingService.ACTION_START_FOREGROUND";
    private static final String ACTION_STOP_RECORDING = "nz.ac.talretix.position_estimator.services.LocationRecordingService.ACTION_STOP_RECORDING";
    private static final String ACTION_KILL_SERVICE = "nz.ac.talretix.position_estimator.services.LocationRecordingService.ACTION_KILL_SERVICE";
    private static final String MAIN_ACTION = "nz.ac.talretix.position_estimator.services.LocationRecordingService.MAIN_ACTION";

}
