/*
 * Supplies the name, CREATE TABLE statement and column list for the table of named sample
 * collections.
 */
package nz.ac.talretix.position_estimator.database.tables;

public class SampleCollectionTable implements TableSchema {

    private final String tableName = "SampleCollection";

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
        // UNIQUE means inserting a name that is already stored violates the constraint, and the
        // row is not added.
        builder.append("collection_name TEXT NOT NULL UNIQUE, ");
        // Defaults to Unix seconds at insert time when no value is given, the same rule as the raw
        // data time column.
        builder.append("collection_time TIMESTAMP NOT NULL DEFAULT (strftime('%s', 'now'))");
        builder.append(")");
        return builder.toString();
    }

    @Override
    public String[] getColumnNames() {
        String[] columns = {"id", "collection_name", "collection_time"};
        return columns;
    }
}
