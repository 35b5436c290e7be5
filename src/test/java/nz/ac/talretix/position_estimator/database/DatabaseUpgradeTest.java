/*
 * Writes a version-1 database by hand, in which SampleCollection has no time column, and fills two
 * collections with samples. It closes the file before the first DatabaseManager call, so the app
 * opens an existing file at version 1. The asserts then check that ids, names and sample counts
 * survived, that each collection got a time stamp from within the test's run, and that the file
 * now reports version 2.
 */
package nz.ac.talretix.position_estimator.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nz.ac.talretix.position_estimator.AppTestBase;
import nz.ac.talretix.position_estimator.database.models.SampleCollection;
import nz.ac.talretix.position_estimator.database.tables.RawDataTable;

/** A version 1 database, left by an earlier install, is upgraded when the app first opens it. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest extends AppTestBase {

    /**
     * Adds one collection with a fixed id, then the given number of RawData rows for it, each 1e-5
     * degrees further along latitude and 1 s later. insertOrThrow makes a constraint failure end
     * the test with an exception instead of returning a -1 row id.
     */
    private static void insertCollection(SQLiteDatabase db, int id, String name, int samples) {
        ContentValues collection = new ContentValues();
        collection.put("id", id);
        collection.put("collection_name", name);
        db.insertOrThrow("SampleCollection", null, collection);
        for (int i = 0; i < samples; i++) {
            ContentValues sample = new ContentValues();
            sample.put("collection_id", id);
            sample.put("gps_latitude", -36.85 + i * 1e-5);
            sample.put("gps_longitude", 174.76);
            sample.put("time", 1_500_000_000L + i);
            db.insertOrThrow("RawData", null, sample);
        }
    }

    @Test
    public void upgradeFromVersion1KeepsCollectionsAndTheirSamples() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("PositionEstimatorDb");
        // The databases folder may not exist yet in a fresh test app, and openOrCreateDatabase
        // does not create missing parent folders.
        file.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        v1.execSQL(new RawDataTable().getCreateTableSql());
        v1.execSQL("CREATE TABLE SampleCollection (id INTEGER PRIMARY KEY, collection_name TEXT NOT NULL UNIQUE)");
        insertCollection(v1, 3, "harbour", 2);
        insertCollection(v1, 7, "summit", 3);
        // user_version is what SQLiteOpenHelper compares with its own version to decide whether to
        // run onUpgrade.
        v1.setVersion(1);
        v1.close();

        // Whole seconds, floored, so a stamp written in this same second still counts as on or
        // after it.
        long before = System.currentTimeMillis() / 1000;
        Map<String, SampleCollection> byName = new HashMap<>();
        for (SampleCollection collection : DatabaseManager.getInstance().getAllCollections()) {
            byName.put(collection.name, collection);
        }

        assertEquals(2, byName.size());
        assertEquals(3, byName.get("harbour").id);
        assertEquals(7, byName.get("summit").id);
        for (SampleCollection collection : byName.values()) {
            assertTrue(collection.name, collection.time >= before && collection.time <= System.currentTimeMillis() / 1000);
        }
        assertEquals(2, DatabaseManager.getInstance().getRawDataByCollection(3).length);
        assertEquals(3, DatabaseManager.getInstance().getRawDataByCollection(7).length);
        assertEquals(2, PositionDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().getVersion());
    }
}
