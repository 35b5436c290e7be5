/*
 * Robolectric tests for ViewCollectionActivity, opened on a seeded four-sample collection passed
 * as an intent extra. They check the shown estimate, the map's marker and sigma ellipses, the
 * rename and delete dialogs, CSV export behind a storage permission, and how the map is restored
 * from a parcelled intent. open() seeds the collection, starts the activity and blocks until the
 * asynchronously computed estimate is on screen; the walk, activity and controller fields it sets
 * are shared by the helpers. Database changes also complete off the UI thread, so tests poll with
 * waitFor instead of asserting at once.
 */
package nz.ac.talretix.position_estimator.activities;

import static nz.ac.talretix.position_estimator.activities.CollectionListTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

import java.io.File;
import java.nio.file.Files;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import nz.ac.talretix.gpsapp.R;
import nz.ac.talretix.position_estimator.AppTestBase;
import nz.ac.talretix.position_estimator.database.DatabaseManager;
import nz.ac.talretix.position_estimator.database.models.RawData;
import nz.ac.talretix.position_estimator.database.models.SampleCollection;

@RunWith(RobolectricTestRunner.class)
public class ViewCollectionTest extends AppTestBase {
    /**
     * M_PER_DEG turns degrees of latitude into metres when the ellipse extents are measured.
     */
    private static final double LAT = -36.85, LON = 174.76, M_PER_DEG = 111111;
    private SampleCollection walk;
    private ViewCollectionActivity activity;

    /**
     * The key must match the extra the activity reads its collection from.
     */
    private static final String ARGS_COLLECTION = "nz.ac.talretix.position_estimator.activities.ViewCollectionActivity.ARGS_COLLECTION";
    private ActivityController<ViewCollectionActivity> controller;

    private void open() {
        seedWalk();
        controller = Robolectric.buildActivity(ViewCollectionActivity.class, new Intent().putExtra(ARGS_COLLECTION, walk)).setup();
        activity = controller.get();
        // The screen is only checked once the sample count reads 4 and the altitude uncertainty is
        // filled in.
        waitFor("the estimate", () -> "4".equals(text(R.id.gps_samples_value)) && !text(R.id.uncertainty_altitude_value).isEmpty());
    }

    private void seedWalk() {
        // Samples step 1e-4 degrees north and 3e-4 degrees east, with altitudes 40, 42, 44 and 46,
        // so the mean is LAT + 1.5e-4, LON + 4.5e-4 and 43 m.
        RawData[] rows = new RawData[4];
        for (int i = 0; i < 4; i++) {
            rows[i] = new RawData();
            rows[i].time = 1000 + i;
            rows[i].gpsLatitude = LAT + 1e-4 * i;
            rows[i].gpsLongitude = LON + 3e-4 * i;
            rows[i].gpsAltitude = 40 + 2 * i;
        }
        walk = seed("walk", 1000, rows);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private double metres(int id) {
        String shown = text(id);
        // Only the "±d.ddm" format is accepted; the sign and the unit are stripped, so "±3.50m"
        // gives 3.5.
        assertTrue(shown, shown.matches("±\\d+\\.\\d\\dm"));
        return Double.parseDouble(shown.substring(1, shown.length() - 1));
    }

    private AlertDialog click(int button) {
        activity.findViewById(button).performClick();
        // Idling lets the click's dialog be shown before it is fetched as the latest one.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsTheEstimateAndPutsMarkerAndSigmaEllipsesOnTheMap() {
        open();
        double lat = Double.parseDouble(text(R.id.gps_latitude_value)), lon = Double.parseDouble(text(R.id.gps_longitude_value));
        assertEquals(LAT + 1.5e-4, lat, 2e-6);
        assertEquals(LON + 4.5e-4, lon, 2e-6);
        assertEquals("43.0 m", text(R.id.gps_altitude_value));
        double latError = metres(R.id.uncertainty_latitude_value), lonError = metres(R.id.uncertainty_longitude_value);
        // The east spread is three times the north spread in degrees, about 2.4 times in metres at
        // cos(36.85°) ≈ 0.8, so the longitude error must exceed twice the latitude error.
        assertTrue(lonError > 2 * latError && metres(R.id.uncertainty_altitude_value) > 0);

        GoogleMap[] map = {map(activity)};
        // One marker and three ellipses are expected, one ellipse for each of sigma 1, 2 and 3.
        waitFor("marker and ellipses", () -> map[0].getMarkers().size() == 1 && map[0].getPolygons().size() == 3);
        LatLng marker = map[0].getMarkers().get(0).getPosition();
        assertEquals(lat, marker.latitude, 1e-6);
        assertEquals(lon, marker.longitude, 1e-6);
        Set<Long> sigmas = new TreeSet<>();
        for (PolygonOptions ellipse : map[0].getPolygons()) {
            DoubleSummaryStatistics ns = ellipse.getPoints().stream().mapToDouble(p -> p.latitude).summaryStatistics();
            DoubleSummaryStatistics ew = ellipse.getPoints().stream().mapToDouble(p -> p.longitude).summaryStatistics();
            // Each ellipse's bounding box must be centred on the marker.
            assertEquals(marker.latitude, (ns.getMax() + ns.getMin()) / 2, 1e-9);
            assertEquals(marker.longitude, (ew.getMax() + ew.getMin()) / 2, 1e-9);
            double north = (ns.getMax() - ns.getMin()) / 2 * M_PER_DEG;
            // East-west degrees are scaled by cos(latitude) because a degree of longitude is
            // shorter than a degree of latitude.
            double east = (ew.getMax() - ew.getMin()) / 2 * M_PER_DEG * Math.cos(Math.toRadians(lat));
            // The ellipse's sigma is its north half-axis divided by the latitude error; for
            // example 7.0 m / 3.5 m rounds to 2. Both half-axes must then equal sigma times their
            // own error, to within 1 cm per sigma.
            long sigma = Math.round(north / latError);
            assertEquals(sigma * latError, north, 0.01 * sigma);
            assertEquals(sigma * lonError, east, 0.01 * sigma);
            sigmas.add(sigma);
        }
        // The TreeSet sorts and removes duplicates, so this string holds only if there is exactly
        // one ellipse each for 1, 2 and 3 sigma.
        assertEquals("[1, 2, 3]", sigmas.toString());
    }

    @Test
    public void renameRefusesEmptyAndUsedNamesThenRenames() {
        open();
        // Seeding "run" makes that name already taken for the duplicate check.
        seed("run", 2000);
        AlertDialog rename = click(R.id.edit_btn);
        assertEquals(activity.getString(R.string.error_no_name), submit(rename, ""));
        assertEquals(activity.getString(R.string.error_collection_exists), submit(rename, "run"));
        // Both refusals leave the dialog open with the matching error text.
        assertTrue(rename.isShowing());
        submit(rename, "stroll");
        assertFalse(rename.isShowing());
        assertEquals("stroll", activity.getSupportActionBar().getTitle().toString());
        waitFor("the rename", () -> DatabaseManager.getInstance().findCollectionByName("walk") == null);
        // The id is unchanged, so the row was renamed in place and not copied.
        assertEquals(walk.id, DatabaseManager.getInstance().findCollectionByName("stroll").id);
    }

    @Test
    public void deleteAsksThenDeletesAndCloses() {
        open();
        AlertDialog confirm = click(R.id.delete_btn);
        // The first click only asks; nothing is closed or deleted before confirmation.
        assertFalse(activity.isFinishing());
        assertNotNull(DatabaseManager.getInstance().findCollectionByName("walk"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(activity.isFinishing());
        waitFor("the delete", () -> DatabaseManager.getInstance().findCollectionByName("walk") == null);
    }

    @Test
    public void exportAsksForStorageThenSharesTheCsvAndMenuOpensSettings() throws Exception {
        open();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Robolectric records the permission request as a started ACTION_REQUEST_PERMISSIONS
        // activity, which has to be consumed here.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Replaying the grant through the callback is what triggers the export.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("walk.csv", file.getName());
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(6, lines.size());
        String[] last = lines.get(5).split(",");
        assertEquals("1003", last[0]);
        // The last of the six lines is the final sample, with time 1003 and altitude 46 (40 + 2 ×
        // 3) in its fourth field.
        assertEquals(46.0, Double.parseDouble(last[3]), 1e-9);

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showBeforeTheSamplesArriveWaitsForThem() {
        seedWalk();
        // While the database is held, the samples cannot load, so pressing Show must leave the
        // count empty without failing. Once the database is released, the pending show fills it
        // in.
        whileDatabaseHeld(() -> {
            activity = Robolectric.buildActivity(ViewCollectionActivity.class, new Intent().putExtra(ARGS_COLLECTION, walk)).setup().get();
            idle();
            activity.findViewById(R.id.show_btn).performClick();
            try {
                Thread.sleep(100); // Show hands its work back to the UI thread
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
            assertEquals("", text(R.id.gps_samples_value));
        });
        waitFor("the samples", () -> "4".equals(text(R.id.gps_samples_value)));
    }

    @Test
    public void theMapIsRestoredFromAParcelledIntentButNotOnceCleared() {
        open();
        GoogleMap map = map(activity);
        waitFor("marker and ellipses", () -> map.getPolygons().size() == 3);
        controller.pause();
        Parcel parcel = Parcel.obtain();
        // The intent is parcelled after pause, so it carries whatever map state the activity put
        // into it on pause.
        activity.getIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent restored = Intent.CREATOR.createFromParcel(parcel);
        // The LatLng class loader is needed to unparcel the map extras.
        restored.setExtrasClassLoader(LatLng.class.getClassLoader());
        controller.resume();

        ((MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).clearMap();
        // After clearMap, a pause and resume must not bring the marker or ellipses back.
        controller.pause().resume();
        assertTrue(map.getPolygons().isEmpty() && map.getMarkers().isEmpty());

        // With the database held, a new activity can only draw what the restored intent carries:
        // one ellipse and one marker.
        whileDatabaseHeld(() -> {
            GoogleMap again = map(Robolectric.buildActivity(ViewCollectionActivity.class, restored).setup().get());
            assertEquals(1, again.getPolygons().size());
            assertEquals(1, again.getMarkers().size());
        });
    }
}
