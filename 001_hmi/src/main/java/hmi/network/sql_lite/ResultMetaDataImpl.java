/*
 * Holds column metadata for a result set as an ordered list of ColInfo entries, built either from
 * ready ColInfo objects or from Attribute objects. Accessors that take an index use 1-based column
 * numbers and map them to list positions. Accessors that take a name first resolve it through
 * getColumnIndex, which matches names with or without a table prefix. A column's syntax decides
 * its Java class name and display size, while its stored SQL type decides its type name.
 */
package hmi.network.sql_lite;

import hmi.network.base.asn1.ASN1Class;
import hmi.network.mib.Ranges;
import hmi.network.mib.Syntax;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

class ResultMetaDataImpl implements ResultMetaData {
    private final List<ColInfo> colList = new ArrayList<>();

    /**
     * Snapshot of one column taken from an Attribute; name may carry a "table.column" prefix,
     * which the lookup methods either strip or match in full.
     */
    static class ColInfo {
        Syntax      syntax;
        boolean     writeable;
        ASN1Class   defaultValue;
        int         sqlType;
        String      name;

        ColInfo(Attribute attr) throws SQLException {
            syntax = attr.getSyntax();
            writeable = attr.isWritable();
            defaultValue = attr.getDefaultValue();
            sqlType = attr.getType();
            // A non-empty alias wins over the attribute name; a column with neither an alias nor a
            // name is rejected with SQLFeatureNotSupportedException.
            name = attr.getAlias().isEmpty() ? attr.getName() : attr.getAlias();
            if (name.isEmpty()) {
                throw new SQLFeatureNotSupportedException();
            }
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * Numeric-encoded syntaxes report 5 and fixed-size octet strings report their maximum
         * size. Everything else falls back to 10, including a null syntax and variable-size
         * strings.
         */
        private int getColumnDisplaySize() {
            Syntax columnSyntax = getSyntax();

            if (columnSyntax != null) {
                if (columnSyntax.isEncodedAsNumber()) {
                    return 5;
                }
                else if (columnSyntax.isEncodedAsOctetString()) {
                    Ranges r = getSyntax().getSize();
                    if (r != null && r.hasFixedSize()) {
                        long max = r.getMax();
                        return (int) max;
                    }
                }
            }

            return 10;
        }

        private Syntax getSyntax() {
            return syntax;
        }

        private boolean isWritable () {
            return writeable;
        }

        private ASN1Class getDefaultValue() {
            return defaultValue;
        }

        /**
         * Compares only the part after the first dot unless both sides are qualified: name "t.a"
         * matches "a" and "t.a" but not "u.a", and name "a" matches "a" and "t.a".
         */
        private boolean hasName(String columnLabel) {
            if(columnLabel.contains(".")) {
                if(name.contains(".")) {
                    return name.equals(columnLabel);
                }
                else {
                    return columnLabel.substring(columnLabel.indexOf(".")+1).equals(name);
                }
            }
            else {
                if(name.contains(".")) {
                    return name.substring(name.indexOf(".")+1).equals(columnLabel);
                }
                else {
                    return name.equals(columnLabel);
                }
            }
        }

        /**
         * Unlike hasName, nothing is stripped, so name "t.a" does not match "a".
         */
        private boolean hasExactName(String columnLabel) throws SQLException {
            return name.equals(columnLabel);
        }

        private int getType() {
            return sqlType;
        }

        /**
         * Drops everything up to the first dot, so "t.a" gives "a"; getColumnLabel returns the
         * same value.
         */
        private String getColumnName() {
            return name.contains(".") ? name.substring(name.indexOf(".")+1) : name;
        }

        private String getColumnLabel() {
            return name.contains(".") ? name.substring(name.indexOf(".")+1) : name;
        }
    }

    ResultMetaDataImpl(ColInfo... colInfo) {
        for (ColInfo c : colInfo) {
            add(c);
        }
    }

    /**
     * Each attribute becomes one column in argument order; construction fails at the first
     * attribute that has no usable name.
     */
    ResultMetaDataImpl(Attribute... attribute) throws SQLException {
        for (Attribute c : attribute) {
            add(new ColInfo(c));
        }
    }

    final void add(ResultMetaDataImpl.ColInfo colInfo) {
        colList.add(colInfo);
    }

    /**
     * True only if some column's full stored name, prefix included, equals the label.
     */
    boolean hasExactColumnName(String columnLabel) throws SQLException {
        for(ColInfo ci  : colList) {
            if(ci.hasExactName(columnLabel)) {
                return true;
            }
        }
        return false;
    }

    //.. replaces the table prefix of every column name with the given alias
    void setTableAlias(String alias) {
        // A name without a dot has indexOf -1, so the substring starts at 0 and the whole name is
        // kept: with alias "x", "a" becomes "x.a" and "t.a" also becomes "x.a".
        for(ColInfo ci  : colList) {
            ci.name = alias + "." + ci.name.substring(ci.name.indexOf(".")+1, ci.name.length());
        }
    }

    @Override
    public int getColumnCount() {
        return colList.size();
    }

    @Override
    public int getColumnDisplaySize(int column) {
        // Columns are 1-based here and in the other index-taking methods; 0 or a value above
        // getColumnCount makes ArrayList.get throw IndexOutOfBoundsException.
        return colList.get(column-1).getColumnDisplaySize();
    }

    @Override
    public Syntax getSyntax(String columnName) throws SQLException {
        // The label is resolved first, so an unknown name throws SQLException before the list is
        // read.
        return colList.get(getColumnIndex(columnName)-1).getSyntax();
    }

    @Override
    public Syntax getSyntax(int column) {
        return colList.get(column-1).getSyntax();
    }

    @Override
    public String getColumnClassName(int column) throws SQLException {
        // A column with a syntax is classified by the SQL type derived from that syntax. Without a
        // syntax, only a stored BOOLEAN type is supported, and every other case throws
        // SQLFeatureNotSupportedException.
        ColInfo colInfo = colList.get(column-1);
        Syntax syntax  = colInfo.getSyntax();

        if (syntax != null) {
            return getColumnClassName(syntax);
        }
        else {
            int sqlType = colInfo.getType();
            if (sqlType == Types.BOOLEAN) {
                return Boolean.class.getName();
            }
        }

        throw new SQLFeatureNotSupportedException();
    }


    private static String getColumnClassName(Syntax syntax) throws SQLException {
        // SQL types outside the listed cases leave the switch and reach the exception below.
        switch (SQLUtils.getSQLType(syntax)) {
            case Types.INTEGER:
                return Integer.class.getName();

            case Types.VARCHAR:
            case Types.CHAR:
                return String.class.getName();

            case Types.VARBINARY:
                return Byte[].class.getName();

            case Types.BOOLEAN:
                return Boolean.class.getName();

            case Types.BIGINT:
                return Long.class.getName();

            case Types.NUMERIC:
                return BigDecimal.class.getName();
        }

        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public int getPrecision(int column) throws SQLException {
        // Returns 0 for every column; the column argument is not read.
        return 0;
    }

    private static int getPrecision(Syntax syntax) {
        switch (SQLUtils.getSQLType(syntax)) {
            case Types.BOOLEAN:
                return 0;

            default:
                return 255;
        }
    }

    @Override
    public String getColumnName(int columnIndex) {
        return colList.get(columnIndex - 1).getColumnName();
    }

    @Override
    public String getColumnLabel(int columnIndex) throws SQLException {
        return colList.get(columnIndex - 1).getColumnLabel();
    }

    String getColumnSimpleName(int columnIndex) { return colList.get(columnIndex-1).getColumnName(); }

    String getExtendedName(int columnIndex) {
        return colList.get(columnIndex-1).toString();
    }

    @Override
    public int getColumnIndex(String columnLabel) throws SQLException {
        // Returns the 1-based position of the first column matched by hasName, so if "t.a" and
        // "u.a" are both present, "a" resolves to the earlier one.
        for(int i=0; i<colList.size(); i++) {
            if(colList.get(i).hasName(columnLabel)) {
                return i+1;
            }
        }

        throw new SQLException("Column not found <"+columnLabel+">");
    }

    @Override
    public boolean hasColumnName(String columnLabel) {
        for(ColInfo ci  : colList) {
            if(ci.hasName(columnLabel)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isWritable(String columnName) throws SQLException {
        return colList.get(getColumnIndex(columnName) - 1).isWritable();
    }

    @Override
    public ASN1Class getDefaultValue(String columnName) throws SQLException {
        return colList.get(getColumnIndex(columnName) - 1).getDefaultValue();
    }

    @Override
    public int getColumnType(int column) {
        return colList.get(column-1).getType();
    }

    @Override
    public String getColumnTypeName(int column) {
        return convertToTypeName(colList.get(column-1).getType());
    }

    private static String convertToTypeName(int sqlType) {
        switch (sqlType) {
            case Types.BOOLEAN:
                return"BOOLEAN";

            case Types.CHAR:
                return "CHAR";

            case Types.VARCHAR:
                return "VARCHAR";

            case Types.VARBINARY:
                return "VARBINARY";

            case Types.BIGINT:
                // BIGINT is reported as "LONG", not as "BIGINT".
                return "LONG";

            case Types.INTEGER:
                return "INTEGER";

            case Types.NUMERIC:
                return "NUMERIC";

            case Types.SQLXML:
                return "SQLXML";

            case Types.OTHER:
                return "OTHER";

            default:
                // Unlisted types give a descriptive string instead of an exception.
                return "undefined for sql type: " + sqlType;
        }
    }
}
