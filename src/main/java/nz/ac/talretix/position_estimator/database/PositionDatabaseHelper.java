/*
 * Opens the app's SQLite database, named PositionEstimatorDb at schema version 2, through one
 * shared helper instance. A new database gets its tables from TableFactory.getAllTables. An
 * existing version 1 database is migrated by reading out its collections, rebuilding the
 * collection table and writing the collections back with a time. Only the upgrade from 1 to 2 does
 * anything; other version pairs leave the schema as it is.
 */
package nz.ac.talretix.position_estimator.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import nz.ac.talretix.position_estimator.database.tables.TableSchema;
import nz.ac.talretix.position_estimator.database.tables.TableType;
import nz.ac.talretix.position_estimator.database.tables.SampleCollectionTable;
import nz.ac.talretix.position_estimator.database.models.SampleCollection;

public class PositionDatabaseHelper extends SQLiteOpenHelper {

    private static PositionDatabaseHelper instance;

    private PositionDatabaseHelper(Context context) {
        // call superclass
        super(context,"PositionEstimatorDb",null,2);
    }

    /**
     * Builds the helper on the first call only, so the Context passed to later calls is ignored.
     */
    public static synchronized PositionDatabaseHelper getInstance(Context context) {
        if (instance == null) instance = new PositionDatabaseHelper(context);
        return instance;
    }

    // quick helper to read sample collection entry
    private SampleCollection readCollection(Cursor c) {
        SampleCollection collection = new SampleCollection();
        collection.id = c.getInt(0);
        collection.name = c.getString(1);
        return collection;
    }

    // load all sample collections
    private SampleCollection[] loadCollections(SQLiteDatabase db) {
        // Stays an empty array when the table has no rows, and the upgrade loop then inserts
        // nothing.
        SampleCollection[] collections = new SampleCollection[0];
        SQLiteDatabase readDb = db;

        // select all entries from collection
        TableSchema table = (new TableFactory()).getTable(TableType.COLLECTION);
        // Asks only for id and collection_name, the columns the version 1 table is read for, and
        // readCollection reads them at positions 0 and 1.
        Cursor c = readDb.query(
                table.getTableName(),
                new String[] { "id", "collection_name" },
                null,
                null,
                null,
                null,
                null
        );
        int count = c.getCount();
        if (count > 0) {

            // move to first row and start filling data
            c.moveToFirst();
            collections = new SampleCollection[count];
            int i = 0;
            while (!c.isAfterLast()) {
                collections[i] = readCollection(c);
                c.moveToNext();
                i++;
            }
        }
        c.close();

        // return
        return collections;
    }

    // create tables
    private void createTables(SQLiteDatabase db) {
        TableSchema tables[] = (new TableFactory()).getAllTables();
        db.execSQL("PRAGMA foreign_keys = ON;");
        for (TableSchema table : tables) {
            db.execSQL(table.getCreateTableSql());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // handle upgrade from version 1 to version 2
        if ((oldVersion == 1) && (newVersion == 2)) {

            // load all collections from the version 1 db
            SampleCollection[] collections = loadCollections(db);
            // Seconds since the epoch by integer division; for example, 5,250 ms becomes 5. Every
            // migrated collection gets this same time.
            long time = System.currentTimeMillis() / 1000;

            // update the schema
            SQLiteDatabase writeDb = db;                        // re-use db if this is an upgrade
            SampleCollectionTable collectionTable = new SampleCollectionTable();
            writeDb.execSQL("PRAGMA foreign_keys = OFF;");      // disable foreign keys
            // The old collection table is dropped and rebuilt from the current schema, which is
            // why its rows were read out first.
            writeDb.execSQL("DROP TABLE IF EXISTS " + collectionTable.getTableName());
            writeDb.execSQL(collectionTable.getCreateTableSql());

            // write all collections to the new table
            writeDb.beginTransaction();
            for (SampleCollection collection : collections) {
                ContentValues values = new ContentValues();
                // The old id is copied over so that raw rows holding it as collection_id still
                // point at the same collection.
                values.put("id", collection.id);
                values.put("collection_name", collection.name);
                values.put("collection_time", time);
                writeDb.insert(collectionTable.getTableName(), null, values);
            }
            // Marking success before endTransaction commits the rows. An insert that fails returns
            // -1 and is skipped without stopping the loop.
            writeDb.setTransactionSuccessful();
            writeDb.endTransaction();
        }
    }
}
