/*
 * Maps each TableType to a new schema object describing that table, and lists the tables built
 * when the database is first created.
 */
package nz.ac.talretix.position_estimator.database;

import nz.ac.talretix.position_estimator.database.tables.RawDataSampleCollectionTable;
import nz.ac.talretix.position_estimator.database.tables.RawDataTable;
import nz.ac.talretix.position_estimator.database.tables.SampleCollectionTable;
import nz.ac.talretix.position_estimator.database.tables.TableSchema;
import nz.ac.talretix.position_estimator.database.tables.TableType;

public class TableFactory {
    /**
     * Each call creates a new schema object, and a type with no case here yields null.
     */
    public TableSchema getTable(TableType type) {
        TableSchema table = null;
        switch (type) {
            case RAW:
                table = new RawDataTable();
                break;
            case COLLECTION:
                table = new SampleCollectionTable();
                break;
            case RAW_COLLECTION:
                table = new RawDataSampleCollectionTable();
                break;
        }
        return table;
    }

    /**
     * Returns the raw data table and then the collection table, in that order. The RAW_COLLECTION
     * schema is not included, so createTables does not build it.
     */
    public TableSchema[] getAllTables() {
        TableSchema tables[] = {
                new RawDataTable(),
                new SampleCollectionTable()
        };
        return tables;
    }
}
