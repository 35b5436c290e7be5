/*
 * Three constants for picking a table kind, alongside the three TableSchema classes in this
 * package.
 */
package nz.ac.talretix.position_estimator.database.tables;

public enum TableType {
    RAW,
    COLLECTION,
    RAW_COLLECTION
}
