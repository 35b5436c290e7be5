/*
 * Contract for each table class: its name, its CREATE TABLE SQL, and its column names in order.
 */
package nz.ac.talretix.position_estimator.database.tables;

public interface TableSchema {
    String getTableName();
    String getCreateTableSql();
    String[] getColumnNames();
}
