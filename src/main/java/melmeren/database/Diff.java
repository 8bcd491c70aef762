/*
 * Holds one changed column value: its table, the row's id column and id value, the column name and
 * type, and the original and new values as strings. Values are set only through the constructor,
 * since the class has no setters.
 */
package melmeren.database;

public class Diff {

    private String tableName;
    private String columnName;
    private String columnType;
    private String originalValue;
    private String newValue;
    private String idColumnName;
    private int oid;

    /**
     * Leaves every string null and the id 0.
     */
    public Diff() {
    }

    /**
     * The id is stored as oid and read back through getIdValue; type is returned by getType.
     */
    public Diff(int id, String idColumnName, String tableName, String columnName,
            String type, String original, String changed) {
        this();
        this.oid = id;
        this.idColumnName = idColumnName;
        this.tableName = tableName;
        this.columnName = columnName;
        this.columnType = type;
        this.originalValue = original;
        this.newValue = changed;
    }

    /**
     * @return the columnName
     */
    public String getColumnName() {
        return columnName;
    }

    /**
     * @return the idColumnName
     */
    public String getIdColumnName() {
        return idColumnName;
    }

    /**
     * @return the oid
     */
    public int getIdValue() {
        return oid;
    }

    /**
     * @return the newValue
     */
    public String getNewValue() {
        return newValue;
    }

    /**
     * @return the originalValue
     */
    public String getOriginalValue() {
        return originalValue;
    }

    /**
     * @return the tableName
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * @return the type
     */
    public String getType() {
        return columnType;
    }

    @Override
    public String toString() {
        // Joins every field except the type, for example "nodes, oid, 5, label, old, new".
        return
                tableName + ", " + idColumnName + ", " + this.oid + ", " + columnName + ", " +
                originalValue + ", " + newValue;
    }
}
