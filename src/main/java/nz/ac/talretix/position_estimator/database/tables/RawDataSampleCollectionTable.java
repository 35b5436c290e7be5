/*
 * Describes a two-column link table pairing raw data ids with sample collection ids. It exposes
 * the table's name, CREATE TABLE statement and column list through TableSchema.
 */
package nz.ac.talretix.position_estimator.database.tables;

public class RawDataSampleCollectionTable implements TableSchema {

    private final String tableName = "RawDataSampleCollection";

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
        // There is no primary key or unique constraint, so the same pair of ids can be stored more
        // than once.
        builder.append("raw_data_id INTEGER NOT NULL, ");
        builder.append("sample_collection_id INTEGER NOT NULL");
        builder.append(")");
        return builder.toString();
    }

    @Override
    public String[] getColumnNames() {
        String[] columns = {"raw_data_id", "sample_collection_id"};
        return columns;
    }
}
