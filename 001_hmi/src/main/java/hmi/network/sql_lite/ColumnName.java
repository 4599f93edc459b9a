/*
 * Holds a column name with an optional table qualifier and renders it as "table.column". The
 * constructor rejects an empty part or a part containing a dot. parse splits a dotted string into
 * the two parts and builds the result through that constructor, so its checks apply to parsed
 * input too.
 */
package hmi.network.sql_lite;

import java.util.Objects;

class ColumnName {

    private final String columnName;
    private String tableName;
    private static final String SEP = ".";

    ColumnName(String columnName, String tableName) {
        // Both null and empty column names are rejected.
        if (columnName == null || columnName.isEmpty()) {
            throw new IllegalArgumentException("Name must not null");
        }
        if (columnName.contains(SEP)) {
            throw new IllegalArgumentException("Name must not contain a dot");
        }
        // A null table name means the column is unqualified, so only a non-null table name is
        // checked.
        if (tableName != null) {
            if (tableName.isEmpty()) {
                throw new IllegalArgumentException("TableName is empty");
            }
            if (tableName.contains(SEP)) {
                throw new IllegalArgumentException("TableName must not contain a dot");
            }
        }
        this.columnName = columnName;
        this.tableName = tableName;
    }

    String getColumnName() {
        return columnName;
    }

    String getTableName() {
        return tableName;
    }

    String getName() {
        // For example, table "t" and column "c" give "t.c"; without a table the result is just
        // "c".
        return tableName == null ? columnName : tableName + SEP + columnName;
    }

    void setTableName(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public String toString() {
        return getName();
    }

    boolean isTableNameSet() {
        return tableName != null;
    }

    static ColumnName parse(String s) {
        String tableName = null;
        String columnName;
        if (s == null) {
            throw new IllegalArgumentException("Name is NULL");
        }
        // The split uses an escaped regex dot, so "a.b.c" gives three parts and is rejected. A
        // leading or trailing dot, as in ".b" or "a.", passes this test but then yields an empty
        // part that the constructor rejects.
        if (s.split("\\.").length > 2) {
            throw new IllegalArgumentException("Column name must not contain more than one dot");
        }

        int separator = s.indexOf('.');
        if (separator == -1) {
            columnName = s;
        } else {
            tableName = s.substring(0, separator);
            // Takes everything after the first dot; for "t.c" the separator is at 1, giving table
            // "t" and column "c".
            columnName = s.substring(tableName.length() + SEP.length(), s.length());
        }
        return new ColumnName(columnName, tableName);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ColumnName) {
            // Equality compares the rendered names, so "t.c" equals another ColumnName parsed from
            // "t.c".
            return getName().equals(((ColumnName)obj).getName());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 79 * hash + Objects.hashCode(this.columnName);
        hash = 79 * hash + Objects.hashCode(this.tableName);
        return hash;
    }
}
