/*
 * Tests the record screen with both recording services created by hand and their binders
 * registered, so the activity's bindService calls reach real service objects. Fixes enter through
 * the location and sensor managers in sense(), and NMEA sentences go straight into the sensor
 * service's handler. Each check reads the screen's text views, the service's records, dialogs,
 * toasts or notifications. Settings are written through SettingsStore before open(), so they are
 * in place when the screen and services start.
 */
package nz.ac.talretix.position_estimator.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import nz.ac.talretix.gpsapp.R;
import nz.ac.talretix.position_estimator.AppTestBase;
import nz.ac.talretix.position_estimator.database.DatabaseManager;
import nz.ac.talretix.position_estimator.database.models.RawData;
import nz.ac.talretix.position_estimator.database.models.SampleCollection;
import nz.ac.talretix.position_estimator.estimator.FilterFactory;
import nz.ac.talretix.position_estimator.sensor.SensorHandler;
import nz.ac.talretix.position_estimator.sensor.SettingsStore;
import nz.ac.talretix.position_estimator.services.LocationRecordingService;
import nz.ac.talretix.position_estimator.services.SensorService;

@RunWith(RobolectricTestRunner.class)
public class RecordTest extends AppTestBase {
    /**
     * Fixes are placed north of this point; 111111 metres per degree turns a metre offset into
     * latitude.
     */
    private static final double LAT = -36.85, LON = 174.76;
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<SensorService> sensorService;
    private ServiceController<LocationRecordingService> recordingService;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUpDevice() {
        // Location is granted up front, so MainActivity starts the services without asking; the
        // refused-permission test denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // sense() sends an event to the listeners of every sensor added here.
        for (int type : new int[] {Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
    }

    /** Android's part: it creates both services when they are first started and binds them to the screen. */
    private void open() {
        sensorService = Robolectric.buildService(SensorService.class).create();
        recordingService = Robolectric.buildService(LocationRecordingService.class).create();
        // The binders are registered before the activity is set up, since its bind calls are
        // answered from this registration.
        bindable(SensorService.class, sensorService.get().onBind(null));
        bindable(LocationRecordingService.class, recordingService.get().onBind(null));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private void bindable(Class<?> service, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service), binder);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void sense(String provider, double north) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (Sensor sensor : sensors.getSensorList(Sensor.TYPE_ALL)) {
            // The same three values go to every sensor, with timestamp 1.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensor).setValues(new float[] {0.1f, 0.2f, 0.3f}).setTimestamp(1).build());
        }
        Location location = new Location(provider);
        location.setLatitude(LAT + north / 111111);
        location.setLongitude(LON);
        location.setAltitude(20);
        location.setAccuracy(5);
        // The fix carries the current wall-clock and elapsed times, so its age reads as zero to
        // code that compares it with the clocks.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Advancing the main looper by a second runs the location callback and the work it posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void nmea(String sentence) {
        // The handler is read from the private field sensorHandler by name, so renaming that field
        // breaks the NMEA tests.
        SensorHandler handler = ReflectionHelpers.getField(sensorService.get(), "sensorHandler");
        handler.onNmeaReceived(0, sentence);
        idle();
    }

    private void record(int fixes) {
        click(R.id.start_btn);
        for (int i = 0; i < fixes; i++) {
            // Fix i lies 2·i metres north, so record(3) gives fixes at 0, 2 and 4 m.
            sense(LocationManager.GPS_PROVIDER, 2 * i);
        }
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void enterName(AlertDialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.edit_text_dialog_input)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static SampleCollection saved(String name, double north, int count) {
        RawData[] data = new RawData[count];
        for (int i = 0; i < count; i++) {
            data[i] = new RawData();
            data[i].time = 100 + i;
            // All fixes sit at one spot at altitude 25 m, with times 100, 101 and so on; the
            // collection's time is 1000.
            data[i].gpsLatitude = LAT + north / 111111;
            data[i].gpsLongitude = LON;
            data[i].gpsAltitude = 25;
        }
        return seed(name, 1000, data);
    }

    @Test
    public void recordsPositionFromLocationAndSensors() throws InterruptedException {
        open();
        Set<String> started = new HashSet<>();
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            started.add(intent.getComponent().getClassName());
        }
        // Opening the screen with location allowed starts exactly these two services.
        assertEquals(new HashSet<>(Arrays.asList(SensorService.class.getName(), LocationRecordingService.class.getName())), started);
        click(R.id.start_btn);
        assertEquals("Waiting for location", text(R.id.status_state_value));
        sense(LocationManager.GPS_PROVIDER, 0);
        sense(LocationManager.GPS_PROVIDER, 2);
        sense(LocationManager.GPS_PROVIDER, 4);
        // The GGA sentence's satellite field is 08, which the screen shows as 8.
        nmea("$GPGGA,123519,3651.000,S,17445.600,E,1,08,0.9,20.0,M,34.0,M,,*47");
        nmea("$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39");
        assertEquals("Recording", text(R.id.status_state_value));
        assertEquals("3", text(R.id.gps_samples_value));
        assertEquals("8", text(R.id.status_satellites_value));
        // The shown latitude is the mean of the three fixes: (0 + 2 + 4) / 3 = 2 m north.
        assertEquals(String.format("%.6f", LAT + 2 / 111111.0), text(R.id.gps_latitude_value));
        assertEquals(String.format("%.6f", LON), text(R.id.gps_longitude_value));
        assertEquals("20.0 m", text(R.id.gps_altitude_value));
        assertTrue(text(R.id.uncertainty_latitude_value).matches("±[0-9.]+m"));
        // Real time must pass for the run time to reach one second; advancing the looper alone
        // does not do it.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("run time", () -> text(R.id.status_runtime_value).matches("00:00:0[1-9]"));
        click(R.id.stop_btn);
        assertEquals("Stopped", text(R.id.status_state_value));
        // A fix after Stop is not recorded, so the count stays at 3.
        sense(LocationManager.GPS_PROVIDER, 6);
        assertEquals(3, recordingService.get().getRecords().size());
        click(R.id.reset_btn);
        assertEquals("0", text(R.id.gps_samples_value));
        assertEquals("", text(R.id.gps_latitude_value));
        assertEquals(0, recordingService.get().getRecords().size());
    }

    @Test
    public void networkProviderSettingIsUsedAndShowsNoSatellites() {
        new SettingsStore(app).setLocationProvider(app.getResources().getInteger(R.integer.location_provider_network));
        open();
        click(R.id.start_btn);
        // With the network provider chosen, the GPS fix is ignored and only the network fix is
        // recorded. The satellite count stays 0 despite the GGA sentence.
        sense(LocationManager.GPS_PROVIDER, 0);
        sense(LocationManager.NETWORK_PROVIDER, 0);
        nmea("$GPGGA,123519,3651.000,S,17445.600,E,1,08,0.9,20.0,M,34.0,M,,*47");
        assertEquals(1, recordingService.get().getRecords().size());
        assertEquals("0", text(R.id.status_satellites_value));
    }

    @Test
    public void saveRefusesEmptyAndUsedNamesThenSavesTheRecording() {
        open();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Saving with no recorded fixes only shows a toast, without a dialog.
        assertEquals("There are no measurements to save", ShadowToast.getTextOfLatestToast());
        saved("walk", 0, 1);
        record(2);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();
        AlertDialog dialog = dialog();
        // Opening the save dialog stops the recording.
        assertEquals("Stopped", text(R.id.status_state_value));
        String timestamp = ((EditText) dialog.findViewById(R.id.edit_text_dialog_input)).getText().toString();
        // The name is prefilled with a date and time, year first, to the second.
        assertTrue(timestamp, timestamp.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        TextInputLayout layout = dialog.findViewById(R.id.edit_text_dialog_layout);
        enterName(dialog, "  ");
        assertEquals("Please enter a name", layout.getError().toString());
        enterName(dialog, "walk");
        assertEquals("A collection with this name already exists", layout.getError().toString());
        enterName(dialog, "home");
        assertFalse(dialog.isShowing());
        // The save finishes off the main thread, so the test polls for the toast.
        waitFor("saved toast", () -> "Collection saved home".equals(ShadowToast.getTextOfLatestToast()));
        SampleCollection home = DatabaseManager.getInstance().findCollectionByName("home");
        assertEquals(2, DatabaseManager.getInstance().getRawDataByCollection(home.id).length);
        // A successful save clears the screen's sample count.
        assertEquals("0", text(R.id.gps_samples_value));
    }

    @Test
    public void resetAndSaveStartTheNextRecordingFromNoSamples() {
        open();
        record(4);
        click(R.id.reset_btn);
        sense(LocationManager.GPS_PROVIDER, 200);
        // Reset clears the samples without stopping the recording, so the next fix at 200 m counts
        // alone and the shown latitude is that fix's.
        assertEquals("1", text(R.id.gps_samples_value));
        assertEquals(String.format("%.6f", LAT + 200 / 111111.0), text(R.id.gps_latitude_value));
        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();
        enterName(dialog(), "walk");
        click(R.id.start_btn);
        sense(LocationManager.GPS_PROVIDER, 400);
        // After a save and a new Start, the count starts again from one, with the fix at 400 m
        // alone.
        assertEquals("1", text(R.id.gps_samples_value));
        assertEquals(String.format("%.6f", LAT + 400 / 111111.0), text(R.id.gps_latitude_value));
    }

    @Test
    public void shareWritesCsvAndOffersItOnceStorageIsAllowed() throws Exception {
        open();
        record(2);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertFalse(Intent.ACTION_CHOOSER.equals(request.getAction()));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 1 stands for the screen's storage request. The empty arrays still lead to
        // sharing, so the screen checks the granted permission again rather than reading these
        // results.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(4, lines.size());
        assertTrue(lines.get(1).startsWith("time,latitude,longitude,altitude"));
        assertTrue(lines.get(3).startsWith(String.valueOf(recordingService.get().getRecords().get(1).time) + "," + (LAT + 2 / 111111.0)));
    }

    @Test
    public void distanceToTheChosenOriginIsShownAndNoneClearsIt() {
        saved("origin", 100, 3);
        open();
        Spinner origins = activity.findViewById(R.id.origin_spinner);
        // The spinner holds a no-origin entry first and the seeded collection second.
        waitFor("origins", () -> origins.getCount() == 2);
        record(2);
        origins.setSelection(1);
        waitFor("bearing", () -> !text(R.id.bearing_output).isEmpty());
        // The origin's fixes sit 100 m north, and the recording's mean is 1 m north (fixes at 0
        // and 2). So the distance is about 99 m and the bearing about ±180°.
        assertEquals(99, Double.parseDouble(text(R.id.distance_output).replace(" m", "")), 1.5);
        assertEquals(180, Math.abs(Double.parseDouble(text(R.id.bearing_output).replace("°", ""))), 1);
        // The recorded altitude of 20 m minus the origin's 25 m gives -5.0 m.
        assertEquals("-5.0 m", text(R.id.altitude_diff_output));
        origins.setSelection(0);
        idle();
        // Choosing the no-origin entry clears the output.
        assertEquals("", text(R.id.distance_output));
    }

    @Test
    public void alarmNotifiesOnceTheTargetUncertaintyIsReached() {
        SettingsStore settings = new SettingsStore(app);
        // The one-dimensional Kalman filter is stored by its ordinal, and the alarm trigger
        // condition is set to 12.
        settings.setPositionEstimator(FilterFactory.FilterType.ONE_DIM_KALMAN_FILTER.ordinal());
        settings.setUseAlarm(true);
        settings.setAlarmTriggerCondition(12);
        open();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        record(2);
        assertEquals(0, shadowOf(notifications).size());
        sense(LocationManager.GPS_PROVIDER, 1);
        sense(LocationManager.GPS_PROVIDER, 1);
        // Two fixes are not enough; after two more, exactly one notification is posted, saying the
        // target was reached.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Target uncertainty reached", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
    }

    @Test
    public void firstMeasurementsAreIgnoredWhenSet() {
        SettingsStore settings = new SettingsStore(app);
        settings.setUseIgnore(true);
        settings.setIgnoreTotal(2);
        open();
        record(3);
        assertEquals("1", text(R.id.gps_samples_value));
        // An ignore total of 2 drops the first two fixes (0 and 2 m), so only the fix at 4 m is
        // counted.
        assertEquals(String.format("%.6f", LAT + 4 / 111111.0), text(R.id.gps_latitude_value));
    }

    @Test
    public void leavingWithDataKeepsRecordingInTheForegroundUntilItsStopAction() {
        open();
        record(2);
        controller.pause().stop();
        // Leaving the screen unbinds both services.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
        List<Intent> started = shadowOf(app).getAllStartedServices();
        // Robolectric does not deliver start intents itself, so the latest started intent is
        // passed to the recording service by hand.
        recordingService.withIntent(started.get(started.size() - 1)).startCommand(0, 1);
        // The fix still reaches the service after the screen is gone, making three records.
        sense(LocationManager.GPS_PROVIDER, 2);
        Notification notification = shadowOf(recordingService.get()).getLastForegroundNotification();
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(String.valueOf(shadowOf(notification).getContentText()).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Stop", notification.actions[0].title.toString());
        // Delivering the notification's Stop action stops the recording service itself and then
        // the sensor service.
        recordingService.withIntent(shadowOf(notification.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        assertTrue(shadowOf(recordingService.get()).isStoppedBySelf());
        assertEquals(SensorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        sensorService.destroy(); // Android's part: stopped services that nothing binds end
        recordingService.destroy();
        // Once both services are destroyed no location listener remains, so the later fix leaves
        // the count at 3.
        assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
        sense(LocationManager.GPS_PROVIDER, 4);
        assertEquals(3, recordingService.get().getRecords().size());
    }

    @Test
    public void aRefusedLocationPermissionIsAskedForAgainOnlyAtTheNextStart() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // After a refusal the screen does not ask again in the same session and starts no
        // services.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertTrue(shadowOf(app).getAllStartedServices().isEmpty());
        controller.pause().stop().start();
        // Stopping and starting the screen makes it ask again.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void aMeasurementBroadcastBeforeTheRecordingServiceIsBoundWaitsForIt() {
        // The recording service cannot be bound, so the broadcast arrives while the screen has no
        // service to read from.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, LocationRecordingService.class));
        open();
        app.sendBroadcast(new Intent(LocationRecordingService.ACTION_NEW_MEASUREMENT));
        idle();
        assertTrue(activity.findViewById(R.id.reset_btn).isEnabled());
        // The screen handles the broadcast without reading records: the count stays 0 and Reset
        // stays enabled.
        assertEquals("0", text(R.id.gps_samples_value));
    }

    @Test
    public void choosingNoOriginWhileTheOriginStillLoadsKeepsTheDistanceClear() throws InterruptedException {
        saved("origin", 100, 3);
        open();
        Spinner origins = activity.findViewById(R.id.origin_spinner);
        waitFor("origins", () -> origins.getCount() == 2);
        record(2);
        Thread[] load = {null};
        // With the database held, the origin load started by choosing the collection blocks.
        // Choosing no origin meanwhile must win over that load.
        whileDatabaseHeld(() -> {
            origins.setSelection(1);
            idle();
            // The running load thread is read from the private field processThread by name.
            load[0] = ReflectionHelpers.getField(activity, "processThread");
            origins.setSelection(0);
            idle();
        });
        load[0].join();
        idle();
        sense(LocationManager.GPS_PROVIDER, 4);
        Thread.sleep(300);
        idle();
        // After the load finishes and a new fix and 300 ms pass, the distance is still empty, so
        // the late origin result is dropped.
        assertEquals("", text(R.id.distance_output));
    }
}
