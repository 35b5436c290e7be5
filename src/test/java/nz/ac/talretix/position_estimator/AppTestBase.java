/*
 * Base for the Robolectric tests of the app's screens. The app loads data on its own threads and
 * posts results to the main looper, so tests either run that looper once with idle() or poll with
 * waitFor(). whileDatabaseHeld() delays those loads on purpose, and the @After method resets the
 * static database state.
 */
package nz.ac.talretix.position_estimator;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import nz.ac.talretix.gpsapp.R;
import nz.ac.talretix.position_estimator.database.DatabaseManager;
import nz.ac.talretix.position_estimator.database.PositionDatabaseHelper;
import nz.ac.talretix.position_estimator.database.models.RawData;
import nz.ac.talretix.position_estimator.database.models.SampleCollection;

/**
 * Shared by the Robolectric tests: runs the main looper while the app's threads work, and drops the
 * database singletons after each test, so that the next test's Application opens its own database.
 */
public abstract class AppTestBase {

    /**
     * Runs only the main-looper tasks that are already due; it does not move the clock.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The short sleep gives the app's background threads real time to finish between
            // polls; an interrupt ends the wait early and the test fails.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Holds the database, so that what the app's threads load from it arrives only after the given steps. */
    protected static void whileDatabaseHeld(Runnable steps) {
        SQLiteDatabase db = PositionDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // While this thread holds the transaction, other threads using the database wait for it.
        // setTransactionSuccessful is never called, so anything written inside the steps through
        // this database is rolled back at the end.
        db.beginTransaction();
        try {
            steps.run();
        } finally {
            db.endTransaction();
        }
    }

    /** The stand-in map that the screen's map fragment draws on. */
    protected static GoogleMap map(FragmentActivity activity) {
        GoogleMap[] map = {null};
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // map[0] is only filled when getMapAsync calls back before returning; otherwise this
        // returns null.
        return map[0];
    }

    /** Saves a collection through the app's database layer; with no rows it gets one empty sample. */
    protected static SampleCollection seed(String name, long time, RawData... rows) {
        SampleCollection collection = new SampleCollection();
        collection.name = name;
        collection.time = time;
        assertTrue(DatabaseManager.getInstance().saveCollection(rows.length > 0 ? rows : new RawData[] {new RawData()}, collection));
        return collection;
    }

    @After
    public void dropDatabaseSingletons() {
        PositionDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).close();
        // The static fields are set by name through reflection, so renaming them in the app breaks
        // this reset without a compile error.
        ReflectionHelpers.setStaticField(PositionDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "openHelper", null);
    }
}
