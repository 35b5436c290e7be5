/*
 * Supplies the name, CREATE TABLE statement and column list for the table of raw sensor samples.
 * Each row holds one sample with the same fields as RawData.
 */
package nz.ac.talretix.position_estimator.database.tables;

public class RawDataTable implements TableSchema {

    private final String tableName = "RawData";

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public String getCreateTableSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append(tableName);
        builder.append(" (");
        builder.append("id INTEGER PRIMARY KEY, ");
        // Nullable with no NOT NULL, matching RawData's boxed collectionId, so a sample can exist
        // without a collection.
        builder.append("collection_id INTEGER, ");
        builder.append("gps_latitude REAL, ");
        builder.append("gps_longitude REAL, ");
        builder.append("gps_altitude REAL, ");
        builder.append("gps_accuracy REAL, ");
        builder.append("x_velocity REAL, ");
        builder.append("y_velocity REAL, ");
        builder.append("z_velocity REAL, ");
        builder.append("x_gyroscope REAL, ");
        builder.append("y_gyroscope REAL, ");
        builder.append("z_gyroscope REAL, ");
        builder.append("x_magnetic_field REAL, ");
        builder.append("y_magnetic_field REAL, ");
        builder.append("z_magnetic_field REAL, ");
        // When an insert omits time, SQLite fills it with Unix seconds from strftime('%s', 'now'),
        // so a value given in another unit would sit beside second-based defaults.
        builder.append("time TIMESTAMP NOT NULL DEFAULT (strftime('%s', 'now')), ");
        // Deleting a SampleCollection row deletes its samples, and changing its id rewrites their
        // collection_id. SQLite enforces this only when foreign keys are enabled on the
        // connection.
        builder.append("FOREIGN KEY(collection_id) REFERENCES SampleCollection(id) ON UPDATE CASCADE ON DELETE CASCADE");
        builder.append(")");
        return builder.toString();
    }

    @Override
    public String[] getColumnNames() {
        // Listed in the CREATE statement's column order, so index i here matches column i of a
        // SELECT * on this table.
        String[] columns = {"id", "collection_id", "gps_latitude", "gps_longitude", "gps_altitude",
                "gps_accuracy", "x_velocity", "y_velocity", "z_velocity", "x_gyroscope",
                "y_gyroscope", "z_gyroscope", "x_magnetic_field", "y_magnetic_field",
                "z_magnetic_field", "time"};
        return columns;
    }
}
