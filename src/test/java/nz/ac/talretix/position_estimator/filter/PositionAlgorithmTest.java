/*
 * Builds synthetic GPS fixes from metre offsets around a fixed point and runs each filter type
 * over them through FilterFactory. It then converts the estimate back into metres and checks that
 * it lies within 5 m of that point on every axis. The reset test checks that reset() drops
 * everything the filter saw before it.
 */
package nz.ac.talretix.position_estimator.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import nz.ac.talretix.position_estimator.database.models.RawData;
import nz.ac.talretix.position_estimator.estimator.FilterFactory;
import nz.ac.talretix.position_estimator.estimator.FilterFactory.FilterType;

/**
 * Feeds each algorithm 10 fixes, 1 s apart, scattered by a few metres around a known point, the
 * way the app does, and checks the estimate lands within a few metres of that point.
 */
public class PositionAlgorithmTest {
    private static final double LAT = -36.85, LON = 174.76, ALT = 40, M_PER_DEG = 111111;
    private static final double TOLERANCE = 5; // metres

    /**
     * Turns metre offsets into degrees. 3 m north is 3 / 111111 ≈ 2.7e-5 degrees of latitude,
     * while 1 m east at this latitude, where cos is about 0.80, is about 1.12e-5 degrees of
     * longitude.
     */
    private static RawData fix(int i, double north, double east, double up) {
        RawData data = new RawData();
        data.time = 1000L * i;
        data.gpsLatitude = LAT + north / M_PER_DEG;
        data.gpsLongitude = LON + east / (M_PER_DEG * Math.cos(Math.toRadians(LAT)));
        data.gpsAltitude = ALT + up;
        return data;
    }

    /** The first fixes are moved outlier metres north, east and up; the rest scatter by up to 3 m. */
    private static void check(FilterType type, int outlying, double outlier) {
        // Fix 0 is always pushed by outlier, so outlying counts it: with 3, fixes 0, 1 and 2 are
        // off and fixes 3 to 9 only scatter.
        PositionAlgorithm algorithm = FilterFactory.createAndApplyFilter(type,
                fix(0, outlier, outlier, outlier));
        for (int i = 1; i < 10; i++) {
            double off = i < outlying ? outlier : 0;
            algorithm.update(fix(i, off + 3 * Math.sin(1.7 * i), off + 3 * Math.cos(2.3 * i), off + 3 * Math.sin(0.9 * i)), 1);
        }
        double north = (algorithm.getX() - LAT) * M_PER_DEG;
        double east = (algorithm.getY() - LON) * M_PER_DEG * Math.cos(Math.toRadians(LAT));
        assertEquals(type + " north", 0, north, TOLERANCE);
        assertEquals(type + " east", 0, east, TOLERANCE);
        assertEquals(type + " up", 0, algorithm.getZ() - ALT, TOLERANCE);
        assertTrue(type + " errors", Double.isFinite(algorithm.getXError())
                && Double.isFinite(algorithm.getYError()) && Double.isFinite(algorithm.getZError()));
    }

    @Test
    public void positionAveraging() {
        check(FilterType.POSITION_AVERAGING, 1, 2);
    }

    @Test
    public void ukfAugmentedLeavesOutlyingFirstFixes() {
        // A plain mean of the ten fixes would sit about 3 × 40 / 10 = 12 m off on each axis, so
        // passing within 5 m needs the filter to leave the first three out.
        check(FilterType.UKF_AUGMENTED, 3, 40);
    }

    @Test
    public void oneDimKalmanFilter() {
        check(FilterType.ONE_DIM_KALMAN_FILTER, 1, 2);
    }

    @Test
    public void alphaBetaFilter() {
        check(FilterType.ALPHA_BETA_FILTER, 1, 2);
    }

    @Test
    public void multiKalmanFilter() {
        check(FilterType.MULTI_KALMAN_FILTER, 1, 2);
    }

    /** Reset begins a new recording: fixes taken 1 km north before it leave no trace. */
    @Test
    public void resetStartsEachAlgorithmAfresh() {
        // Times restart at 0 after reset, and any state kept from the fixes 1000 m north would
        // pull the estimate far past the 5 m tolerance.
        for (FilterType type : FilterType.values()) {
            PositionAlgorithm algorithm = FilterFactory.createFilter(type);
            for (int i = 0; i < 5; i++) {
                algorithm.update(fix(i, 1000, 0, 0), 1);
            }
            algorithm.reset();
            for (int i = 0; i < 5; i++) {
                algorithm.update(fix(i, 3 * Math.sin(1.7 * i), 0, 0), 1);
            }
            assertEquals(type + " north", 0, (algorithm.getX() - LAT) * M_PER_DEG, TOLERANCE);
        }
    }
}
