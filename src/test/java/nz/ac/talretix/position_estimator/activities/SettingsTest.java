/*
 * Robolectric tests check that settings chosen in SettingsActivity reach SettingsStore and come
 * back on the next launch. They also check that LocationRecordingService and MainActivity pick up
 * the stored estimator, and that AboutActivity renders its text and link. Radio choices are
 * written as soon as they are clicked, while switch and text-field values are written only during
 * the pause/stop/destroy lifecycle steps. The second test binds directly created SensorService and
 * LocationRecordingService instances to the application, so the fixes fed into one service are the
 * ones the record screen and the recording service see.
 */
package nz.ac.talretix.position_estimator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import nz.ac.talretix.gpsapp.R;
import nz.ac.talretix.position_estimator.AppTestBase;
import nz.ac.talretix.position_estimator.estimator.FilterFactory;
import nz.ac.talretix.position_estimator.estimator.FilterFactory.FilterType;
import nz.ac.talretix.position_estimator.filter.ScalarKalman;
import nz.ac.talretix.position_estimator.sensor.SettingsStore;
import nz.ac.talretix.position_estimator.services.LocationRecordingService;
import nz.ac.talretix.position_estimator.services.SensorService;

/** Settings, read back by the recording service and on return to the record screen, and the About screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    /**
     * Casting to CompoundButton lets one helper read radio buttons and switches alike.
     */
    private static boolean checked(SettingsActivity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private static TextView text(SettingsActivity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void choicesAreStoredRestoredAndReadByTheRecordingService() {
        // The store uses the same application context as the activity, so it reads what the
        // activity wrote; the -1 and false defaults passed to its getters make an unwritten value
        // show up as a failed assertion.
        SettingsStore store = new SettingsStore(RuntimeEnvironment.getApplication());
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        // On a first launch with nothing stored, GPS and the averager are the selected choices.
        assertTrue(checked(activity, R.id.location_provider_gps));
        assertTrue(checked(activity, R.id.position_estimator_averager));

        activity.findViewById(R.id.location_provider_network).performClick();
        activity.findViewById(R.id.position_estimator_alpha_beta).performClick();
        // Radio clicks are stored at once, before any lifecycle step has run.
        assertEquals(activity.getResources().getInteger(R.integer.location_provider_network), store.getLocationProvider(-1));
        assertEquals(FilterType.ALPHA_BETA_FILTER.ordinal(), store.getPositionEstimator(-1));

        activity.findViewById(R.id.use_alarm_switch).performClick();
        text(activity, R.id.alarm_meters_uncertainty).setText("2.5");
        activity.findViewById(R.id.use_ignore_measurements_switch).performClick();
        text(activity, R.id.ignore_measurements_input).setText("7");
        // The switch and text values are not stored yet, so the alarm flag still reads as its
        // false default here.
        assertFalse(store.getUseAlarm(false));
        // Tearing the activity down is what writes them: "2.5" is stored as 2.5f and "7" as the
        // integer 7.
        controller.pause().stop().destroy();
        assertTrue(store.getUseAlarm(false));
        assertEquals(2.5f, store.getAlarmTriggerCondition(-1), 0);
        assertTrue(store.getUseIgnore(false));
        assertEquals(7, store.getIgnoreTotal(-1));

        // A fresh activity must read every stored value back into its widgets, including the exact
        // text of the number fields.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
        assertTrue(checked(activity, R.id.location_provider_network));
        assertTrue(checked(activity, R.id.position_estimator_alpha_beta));
        assertTrue(checked(activity, R.id.use_alarm_switch));
        assertEquals("2.5", text(activity, R.id.alarm_meters_uncertainty).getText().toString());
        assertTrue(checked(activity, R.id.use_ignore_measurements_switch));
        assertEquals("7", text(activity, R.id.ignore_measurements_input).getText().toString());

        text(activity, R.id.alarm_meters_uncertainty).setText("");
        controller.pause();
        // Emptying the field and pausing stores 0 rather than leaving the old 2.5, so an empty
        // field counts as zero.
        assertEquals(0f, store.getAlarmTriggerCondition(-1), 0);

        // The service is created after the choices are stored, so its create step reads the
        // estimator from the store; the assertion pins the filter class that the stored choice
        // yields.
        LocationRecordingService service = Robolectric.buildService(LocationRecordingService.class).create().get();
        assertTrue(service.getFilter() instanceof ScalarKalman);
    }

    @Test
    public void returningToTheRecordScreenReplaysTheHeldFixesWithTheChosenAlgorithm() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted so that MainActivity may start recording.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SensorService sensing = Robolectric.buildService(SensorService.class).create().get();
        LocationRecordingService recording = Robolectric.buildService(LocationRecordingService.class).create().get();
        // Registering each service's own binder for its intent makes MainActivity's bindService
        // calls connect to these exact instances, so the test can feed fixes into one of them and
        // read records from the other.
        for (Service service : new Service[] {sensing, recording}) { // Android's part: the running services are bound
            Intent intent = new Intent(app, service.getClass());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling delivers the pending service connections before Start is pressed.
        idle();
        main.get().findViewById(R.id.start_btn).performClick();
        for (int i = 0; i < 3; i++) { // fixes 3 m apart, as the sensor handler reports them
            Location location = new Location(LocationManager.GPS_PROVIDER);
            // One degree of latitude is taken as 111111 m, so each step adds 3 m: i = 2 gives
            // -36.85 + 6/111111, about -36.849946.
            location.setLatitude(-36.85 + 3 * i / 111111.0);
            location.setLongitude(174.76);
            location.setAccuracy(5);
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            sensing.onMeasurement(location, new float[3], new float[3], new float[3]);
            // Advancing the main looper delivers the fix and moves the simulated clock, so each
            // fix's elapsed-realtime stamp is one second after the one before.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        main.get().findViewById(R.id.stop_btn).performClick();
        TextView uncertainty = main.get().findViewById(R.id.uncertainty_latitude_value);
        // This is the uncertainty shown under the default averager, kept for comparison after the
        // switch.
        String averaged = uncertainty.getText().toString();
        // Stopping without destroying means coming back later goes through onRestart.
        main.pause().stop();

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings.get().findViewById(R.id.position_estimator_kalman_1d).performClick();
        // Destroying the settings screen stores the Kalman choice before the record screen
        // returns.
        settings.pause().stop().destroy();
        main.restart().resume(); // restart() runs onRestart and onStart
        idle();

        // Comparing against the factory's own class avoids fixing the concrete filter type in the
        // test.
        assertEquals(FilterFactory.createFilter(FilterType.ONE_DIM_KALMAN_FILTER).getClass(), recording.getFilter().getClass());
        assertEquals(3, recording.getRecords().size());
        // All three held fixes survive, and a changed uncertainty text shows they were run again
        // through the new filter; the old text is the failure message.
        assertTrue(averaged, averaged.startsWith("±") && !averaged.equals(uncertainty.getText().toString()));
    }

    @Test
    public void aboutShowsHtmlWithTheWebsiteLinkAndHomeGoesBack() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // A navigation icon on the toolbar means the up button is shown.
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());
        String body = ((TextView) activity.findViewById(R.id.about_description)).getText().toString();
        // No "<" left in the text means the HTML markup was parsed rather than shown raw.
        assertTrue(body, body.startsWith("Position Estimator records") && !body.contains("<"));
        Spanned link = (Spanned) ((TextView) activity.findViewById(R.id.website_link)).getText();
        // The link text must carry exactly one URL span, so the link is clickable and not just
        // plain text.
        URLSpan[] spans = link.getSpans(0, link.length(), URLSpan.class);
        assertEquals(1, spans.length);
        assertEquals("https://example.org/", spans[0].getURL());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        // The home item closes the About screen instead of opening another activity.
        assertTrue(activity.isFinishing());
    }
}
