/*
 * Seeds two collections whose fixes average out to known points, then opens the measuring screen
 * while the database is held, so its spinners fill after drawing. It then checks the distance,
 * bearing, altitude difference and what is drawn on the map. A repeated measurement must replace
 * the drawing, and picking the same collection at both ends must compute nothing.
 */
package nz.ac.talretix.position_estimator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import nz.ac.talretix.gpsapp.R;
import nz.ac.talretix.position_estimator.AppTestBase;
import nz.ac.talretix.position_estimator.database.models.RawData;

/** Two saved collections 100 m apart (the end one 5 m higher), measured on the screen. */
@RunWith(RobolectricTestRunner.class)
public class DisplayDistanceTest extends AppTestBase {
    /**
     * M_PER_DEG is the number of metres in one degree of latitude, used to turn metre offsets into
     * degrees.
     */
    private static final double LAT = -36.85, LON = 174.76, M_PER_DEG = 111111;

    private static void seed(String name, long time, double north, double up) {
        RawData[] fixes = new RawData[4];
        for (int i = 0; i < fixes.length; i++) {
            fixes[i] = new RawData();
            fixes[i].time = 1000L + i;
            // Fixes alternate 1 m north and 1 m south of the target, so four of them average
            // exactly to north metres: for north 100, the offsets +1, -1, +1, -1 give 100.
            fixes[i].gpsLatitude = LAT + (north + (i % 2 == 0 ? 1 : -1)) / M_PER_DEG;
            fixes[i].gpsLongitude = LON;
            fixes[i].gpsAltitude = 40 + up;
        }
        seed(name, time, fixes);
    }

    private DisplayDistanceActivity openWithTwoCollections() {
        seed("origin", 2000, 0, 0);
        seed("end", 1000, 100, 5);
        // Holding the database makes the collections arrive after the screen is drawn, as on a phone.
        DisplayDistanceActivity[] opened = {null};
        whileDatabaseHeld(() -> {
            opened[0] = Robolectric.buildActivity(DisplayDistanceActivity.class).setup().get();
            idle();
        });
        DisplayDistanceActivity activity = opened[0];
        Spinner end = activity.findViewById(R.id.end_point_spinner);
        // The end spinner defaults to the second entry and the origin spinner to the first.
        // origin, the newer collection (2000), is listed first.
        waitFor("collections in the spinners", () -> end.getCount() == 2 && end.getSelectedItemPosition() == 1);
        assertEquals(0, ((Spinner) activity.findViewById(R.id.origin_point_spinner)).getSelectedItemPosition());
        return activity;
    }

    private static String text(DisplayDistanceActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void getDistanceShowsDistanceBearingAltitudeAndDrawsBothEnds() {
        DisplayDistanceActivity activity = openWithTwoCollections();
        GoogleMap map = map(activity);
        activity.findViewById(R.id.get_distance_btn).performClick();
        waitFor("the distance", () -> !text(activity, R.id.distance_output).isEmpty()
                && map.getCameraUpdate() != null);

        double distance = Double.parseDouble(text(activity, R.id.distance_output).replace(" m", ""));
        assertEquals(100, distance, 1);
        // The two points differ only in latitude, so the bearing is near 0°, written with one
        // decimal.
        assertTrue(text(activity, R.id.bearing_output), text(activity, R.id.bearing_output).matches("-?0\\.\\d°"));
        assertEquals("5.0 m", text(activity, R.id.altitude_diff_output));
        assertEquals(2, map.getCircles().size());
        assertEquals(1, map.getPolylines().size());
        LatLngBounds bounds = map.getCameraUpdate().getBounds();
        assertNotNull(bounds);
        assertEquals(LAT, bounds.getSouthwest().latitude, 1e-6);
        // The bounds match the two averaged points within 1e-6 degrees, about 0.1 m, so the camera
        // frames the means rather than the ±1 m fixes.
        assertEquals(LAT + 100 / M_PER_DEG, bounds.getNortheast().latitude, 1e-6);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        CameraUpdate first = map.getCameraUpdate();
        activity.findViewById(R.id.get_distance_btn).performClick();
        // The second measurement makes a new camera update. The counts below staying at 2 and 1
        // show that the old shapes are removed, not added to.
        waitFor("the second drawing", () -> map.getCameraUpdate() != first);
        assertEquals(2, map.getCircles().size());
        assertEquals(1, map.getPolylines().size());
    }

    @Test
    public void sameCollectionAtBothEndsComputesNothing() {
        DisplayDistanceActivity activity = openWithTwoCollections();
        ((Spinner) activity.findViewById(R.id.end_point_spinner)).setSelection(0);
        idle();
        activity.findViewById(R.id.get_distance_btn).performClick();
        idle();
        // No progress dialog appears at all when both ends are the same.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", text(activity, R.id.distance_output));
        assertTrue(map(activity).getCircles().isEmpty());
    }
}
