package nz.ac.talretix.position_estimator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import nz.ac.talretix.gpsapp.R;
import nz.ac.talretix.position_estimator.AppTestBase;
import nz.ac.talretix.position_estimator.estimator.FilterFactory.FilterType;
import nz.ac.talretix.position_estimator.filter.ScalarKalman;
import nz.ac.talretix.position_estimator.sensor.SettingsStore;
import nz.ac.talretix.position_estimator.services.LocationRecordingService;

/** Job 11 (settings, read back by the recording service) and job 16 (About). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    private static boolean checked(SettingsActivity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private static TextView text(SettingsActivity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void choicesAreStoredRestoredAndReadByTheRecordingService() {
        SettingsStore store = new SettingsStore(RuntimeEnvironment.getApplication());
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        assertTrue(checked(activity, R.id.location_provider_gps));
        assertTrue(checked(activity, R.id.position_estimator_averager));

        activity.findViewById(R.id.location_provider_network).performClick();
        activity.findViewById(R.id.position_estimator_alpha_beta).performClick();
        assertEquals(activity.getResources().getInteger(R.integer.location_provider_network), store.getLocationProvider(-1));
        assertEquals(FilterType.ALPHA_BETA_FILTER.ordinal(), store.getPositionEstimator(-1));

        activity.findViewById(R.id.use_alarm_switch).performClick();
        text(activity, R.id.alarm_meters_uncertainty).setText("2.5");
        activity.findViewById(R.id.use_ignore_measurements_switch).performClick();
        text(activity, R.id.ignore_measurements_input).setText("7");
        assertFalse(store.getUseAlarm(false));
        controller.pause().stop().destroy();
        assertTrue(store.getUseAlarm(false));
        assertEquals(2.5f, store.getAlarmTriggerCondition(-1), 0);
        assertTrue(store.getUseIgnore(false));
        assertEquals(7, store.getIgnoreTotal(-1));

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
        assertEquals(0f, store.getAlarmTriggerCondition(-1), 0);

        LocationRecordingService service = Robolectric.buildService(LocationRecordingService.class).create().get();
        assertTrue(service.getFilter() instanceof ScalarKalman);
    }

    @Test
    public void aboutShowsHtmlWithTheWebsiteLinkAndHomeGoesBack() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());
        String body = ((TextView) activity.findViewById(R.id.about_description)).getText().toString();
        assertTrue(body, body.startsWith("Position Estimator records") && !body.contains("<"));
        Spanned link = (Spanned) ((TextView) activity.findViewById(R.id.website_link)).getText();
        URLSpan[] spans = link.getSpans(0, link.length(), URLSpan.class);
        assertEquals(1, spans.length);
        assertEquals("https://example.org/", spans[0].getURL());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
