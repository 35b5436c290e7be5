/*
 * Stores and reads sample collections and their raw sensor readings in SQLite through one shared
 * manager. init must run once with a Context before getInstance returns anything but null, and it
 * binds the manager to the shared PositionDatabaseHelper. Each public method gets a database from
 * that helper, looks up table names and columns through TableFactory, and converts between rows
 * and RawData or SampleCollection objects with the private mapping helpers. The three write
 * methods run inside a transaction with foreign keys switched on. Every query and write method
 * catches SQL errors and reports failure through its return value instead of throwing.
 */
package nz.ac.talretix.position_estimator.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import nz.ac.talretix.position_estimator.database.tables.TableSchema;
import nz.ac.talretix.position_estimator.database.tables.TableType;
import nz.ac.talretix.position_estimator.database.models.RawData;
import nz.ac.talretix.position_estimator.database.models.SampleCollection;

public class DatabaseManager {

    /**
     * Set once by init, together with instance, and every database access goes through it.
     */
    private static SQLiteOpenHelper openHelper;
    private static DatabaseManager instance;
    private final String tag = "DatabaseHelper";

    /**
     * Only the first call has any effect, so later calls keep the existing helper even when they
     * pass another Context. Being synchronized keeps two threads from both seeing instance as null
     * and building two managers.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DatabaseManager();
            openHelper = PositionDatabaseHelper.getInstance(context);
        }
    }

    /**
     * Returns null until init has run.
     */
    public static synchronized DatabaseManager getInstance() {
        return instance;
    }

    /**
     * Reads columns by position in this fixed order: id, collection id, latitude, longitude,
     * altitude, accuracy, three velocity values, three gyroscope values, three magnetic-field
     * values, then time. The cursor's column list must follow that order, and the cursor must
     * already sit on a row.
     */
    private RawData cursorToRawData(Cursor c) {

        // create instance
        RawData data = new RawData();

        // set values from cursor
        int n = 0;
        data.id = c.getInt(n++);
        data.collectionId = c.getInt(n++);
        // A stored 0 is turned into null, so a reading whose collection id is 0 looks unassigned
        // to callers.
        if (data.collectionId == 0) data.collectionId = null;
        data.gpsLatitude = c.getDouble(n++);
        data.gpsLongitude = c.getDouble(n++);
        data.gpsAltitude = c.getDouble(n++);
        data.gpsAccuracy = c.getFloat(n++);
        data.xVelocity = c.getFloat(n++);
        data.yVelocity = c.getFloat(n++);
        data.zVelocity = c.getFloat(n++);
        data.xGyroscope = c.getFloat(n++);
        data.yGyroscope = c.getFloat(n++);
        data.zGyroscope = c.getFloat(n++);
        data.xMagneticField = c.getFloat(n++);
        data.yMagneticField = c.getFloat(n++);
        data.zMagneticField = c.getFloat(n++);
        data.time = c.getLong(n++);

        return data;
    }

    /**
     * Leaves out id so that insert lets SQLite assign it; saveCollection sets collectionId before
     * it calls this.
     */
    private ContentValues rawDataToValues(RawData data) {

        // create values object
        ContentValues values = new ContentValues();

        // add all the values
        values.put("collection_id",data.collectionId);
        values.put("gps_latitude",data.gpsLatitude);
        values.put("gps_longitude",data.gpsLongitude);
        values.put("gps_altitude",data.gpsAltitude);
        values.put("gps_accuracy",data.gpsAccuracy);
        values.put("x_velocity",data.xVelocity);
        values.put("y_velocity",data.yVelocity);
        values.put("z_velocity",data.zVelocity);
        values.put("x_gyroscope",data.xGyroscope);
        values.put("y_gyroscope",data.yGyroscope);
        values.put("z_gyroscope",data.zGyroscope);
        values.put("x_magnetic_field",data.xMagneticField);
        values.put("y_magnetic_field",data.yMagneticField);
        values.put("z_magnetic_field",data.zMagneticField);
        // Time is written only when it is positive. For 0 or a negative value the column is
        // omitted, so the table's default or NULL applies.
        if (data.time > 0) {
            values.put("time",data.time);
        }

        return values;
    }

    /**
     * Reads id, name and time at positions 0, 1 and 2, so the cursor's columns must come in that
     * order.
     */
    private SampleCollection cursorToCollection(Cursor c) {

        // create instance
        SampleCollection collection = new SampleCollection();

        // set values from cursor
        int n = 0;
        collection.id = c.getInt(n++);
        collection.name = c.getString(n++);
        collection.time = c.getLong(n++);

        return collection;
    }

    /**
     * Omits id, which lets insert assign one and keeps update from changing it.
     */
    private ContentValues collectionToValues(SampleCollection collection) {

        // create values object
        ContentValues values = new ContentValues();

        // add values
        values.put("collection_name",collection.name);
        // A time of 0 or less is left out, so an update keeps the stored time and an insert takes
        // the table's default or NULL.
        if (collection.time > 0) {
            values.put("collection_time",collection.time);
        }

        return values;
    }

    /**
     * Turns foreign key enforcement on each time a writable handle is fetched, because SQLite
     * keeps that setting per connection and has it off by default.
     */
    private SQLiteDatabase getWritableDb() {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.execSQL("PRAGMA foreign_keys = ON;");
        return db;
    }

    private SQLiteDatabase getReadableDb() {
        return openHelper.getReadableDatabase();
    }

    /**
     * Does nothing, so the connection from the shared helper stays open between calls, although
     * each public method still calls this in its finally block.
     */
    private void closeDatabase() {
        // no-op
    }

    // exposed methods
    public SampleCollection findCollectionByName(String name) {
        // Returns the first row whose name matches exactly, or null when nothing matches or the
        // query throws. If names repeat, which row comes first is not fixed, since no order is
        // given.
        SampleCollection collection = null;

        try {
            // get the readable database and schema
            SQLiteDatabase db = getReadableDb();
            TableFactory factory = new TableFactory();
            TableSchema table = factory.getTable(TableType.COLLECTION);
            Cursor cursor = db.query(
                    table.getTableName(),                               // table
                    table.getColumnNames(),                             // columns
                    "collection_name=?",                                // where
                    new String[] {name},                                // where args
                    null,
                    null,
                    null
            );

            // get the results
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                collection = cursorToCollection(cursor);
            }

            // close the cursor
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

        return collection;
    }

    /**
     * Returns true only when exactly one row with collection.id was changed. Zero matches leave
     * the transaction unmarked, so endTransaction rolls it back and the method returns false.
     */
    public boolean updateCollection(SampleCollection collection) {
        boolean result = true;
        try {
            // get writable database object
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            try {
                // get appropriate table schema
                TableFactory factory = new TableFactory();
                TableSchema table = factory.getTable(TableType.COLLECTION);

                // update collection info
                ContentValues values = collectionToValues(collection);
                values.remove("id");                                    // remove id

                int rows = db.update(
                        table.getTableName(),                           // table
                        values,                                         // new values
                        "id=?",                                         // where
                        new String[] {String.valueOf(collection.id)}    // where args
                );
                if (rows != 1) result = false;

                // Only a transaction marked successful here is committed by endTransaction;
                // otherwise it is rolled back.
                if (result) db.setTransactionSuccessful();
            } finally {
                // commit changes; the transaction ends even when the update throws, and a failed
                // commit reaches the catch below
                db.endTransaction();
            }

        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return result;
    }

    /**
     * Inserts the collection row and then one raw row per element, all in one transaction, so
     * either everything is stored or nothing is. The new ids are written back into the collection
     * and into each RawData, and each RawData's collectionId is set to the new collection id. With
     * an empty array only the collection row is stored and the method returns true.
     */
    public boolean saveCollection(RawData data[], SampleCollection collection) {

        // boolean to indicate success
        boolean result = true;
        try {
            // get a writable database object
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();                                  // start transaction
            try {
                // get appropriate table schema
                TableFactory factory = new TableFactory();
                TableSchema table = factory.getTable(TableType.COLLECTION);

                // insert collection info
                ContentValues values = collectionToValues(collection);

                // insert returns the new rowid as a long, or -1 on failure. The id is written back
                // into the caller's object, and -1 fails the save.
                collection.id = (int)db.insert(
                    table.getTableName(),                               // table name
                    null,                                               // nullColumnHack
                    values                                              // values
                );
                // A failed collection insert also skips the loop below, because its condition
                // tests result first.
                if (collection.id == -1) result = false;

                // get the raw data table
                table = factory.getTable(TableType.RAW);

                // insert raw data
                int len = data.length;
                // The loop stops at the first failed insert. For example, with three readings
                // where the second insert returns -1, the loop stops at i = 1 and the third
                // reading is never tried. The collection row and the first reading are then rolled
                // back, but the ids already written into the objects are not reset.
                for (int i = 0; result && i < len; i++) {
                    data[i].collectionId = collection.id;
                    values = rawDataToValues(data[i]);
                    data[i].id = (int)db.insert(
                        table.getTableName(),
                        null,
                        values
                    );
                    if (data[i].id == -1) result = false;
                }

                // finished, if all is good, mark transaction as successful
                if (result) db.setTransactionSuccessful();
            } finally {
                // a failed commit reaches the catch below
                db.endTransaction();
            }

        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return result;
    }

    /**
     * Returns null, not an empty array, when the collection has no readings or the query fails.
     * Rows come back in no guaranteed order, since no sort is given.
     */
    public RawData[] getRawDataByCollection(int id) {
        RawData data[] = null;

        try {
            // get a readable database object
            SQLiteDatabase db = getReadableDb();

            // get appropriate table schema
            TableFactory factory = new TableFactory();
            TableSchema table = factory.getTable(TableType.RAW);

            // find all records with relevant collection id
            Cursor c = db.query(
                table.getTableName(),                               // table name
                table.getColumnNames(),                             // columns
                "collection_id=?",                                  // where
                new String[] {String.valueOf(id)},                  // where args
                null,                                               // group by
                null,                                               // having
                null                                                // order by
            );

            // read out the data
            int count = c.getCount();
            if (count > 0) {
                c.moveToFirst();
                data = new RawData[count];
                int i = 0;
                // The array was sized from getCount, so this loop fills exactly one slot per row.
                while (!c.isAfterLast()) {
                    data[i] = cursorToRawData(c);
                    i++;
                    c.moveToNext();
                }
            }

            // done, so close the cursor
            c.close();

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

        return data;
    }

    /**
     * Deletes the collection row with this id and returns true only when exactly one row was
     * removed; a missing id deletes 0 rows and rolls back. If the schema's foreign keys reject the
     * delete, the resulting constraint error is a kind of SQLException, so the catch turns it into
     * false.
     */
    public boolean deleteCollection(int id) {
        boolean result = true;
        try {
            // get writable database instance
            SQLiteDatabase db = getWritableDb();
            db.beginTransaction();
            try {
                // get and delete from appropriate table
                TableFactory factory = new TableFactory();
                TableSchema table = factory.getTable(TableType.COLLECTION);
                int rows = db.delete(
                    table.getTableName(),                               // table
                    "id=?",                                             // where
                    new String[] {String.valueOf(id)}                   // where args
                );
                if (rows != 1) result = false;

                // check status and set transaction
                if (result) db.setTransactionSuccessful();
            } finally {
                // the transaction ends even when the delete throws; a failed commit reaches the
                // catches below
                db.endTransaction();
            }

        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
        } catch (IllegalStateException e) {
            result = false;
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return result;
    }

    /**
     * Returns every collection, newest first by collection_time. When there are none or the query
     * fails it returns an empty array, unlike getRawDataByCollection, which returns null.
     */
    public SampleCollection[] getAllCollections() {
        SampleCollection collections[] = new SampleCollection[0];

        try {
            // get database and table schema
            SQLiteDatabase db = getReadableDb();
            TableFactory factory = new TableFactory();
            TableSchema table = factory.getTable(TableType.COLLECTION);
            Cursor c = db.query(
                    table.getTableName(),                               // table name
                    table.getColumnNames(),                             // columns
                    null,                                               // where
                    null,                                               // where args
                    null,                                               // group by
                    null,                                               // having
                    "collection_time DESC"                              // order by
            );

            // get all collections
            int count = c.getCount();
            if (count > 0) {
                c.moveToFirst();
                collections = new SampleCollection[count];
                int i = 0;
                while (!c.isAfterLast()) {
                    collections[i] = cursorToCollection(c);
                    c.moveToNext();
                    i++;
                }
            }

            c.close();

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return collections;
    }
}
