package hmi.network.sql_lite;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import jsinterop.annotations.JsIgnore;
import jsinterop.annotations.JsType;

/**
 * Result of a query: a list of rows with a forward cursor over them, JDBC style.
 */
@JsType(namespace = "sql", name = "ResultSet")
public interface NavigableResultSet {

    /**
     * One row, read by column label or 1-based position.
     */
    interface Entry {

        /** columnIndex is 1-based. */
        Object getObject(int columnIndex);

        /**
         * A label with no typed lookup behind it is read as a plain Object, so this goes through
         * the typed getObject like every other accessor.
         */
        default Object getObject(String columnLabel) throws SQLException {
            return getObject(columnLabel, Object.class);
        }

        <T> T getObject(String columnLabel, Class<T> type) throws SQLException;

        /** Throws SQLException for a column this row does not have. */
        int findColumn(String columnLabel) throws SQLException;

        default String getString(String columnLabel) throws SQLException {
            return getObject(columnLabel, String.class);
        }

        default byte[] getBytes(String columnLabel) throws SQLException {
            return getObject(columnLabel, byte[].class);
        }

        /** The value of a column; a column this row does not have throws IllegalArgumentException. */
        Object get(Object columnLabel);

        boolean containsKey(Object columnLabel);

        boolean containsValue(Object value);

        Set<String> keySet();

        Collection<Object> values();

        int size();
    }

    /**
     * A row that only knows how to read a column by name; the other members are built on that.
     */
    abstract class AbstractEntry implements Entry {

        /** There is no column order here. */
        @Override
        public Object getObject(int columnIndex) {
            // Rows of this kind only know their columns by name, so reading by position always
            // throws UnsupportedOperationException.
            throw new UnsupportedOperationException();
        }

        /** The column is found when it can be read; its position is not known here, so 0. */
        @Override
        public int findColumn(String columnLabel) throws SQLException {
            // A column counts as present when reading it succeeds. Any RuntimeException from the
            // read becomes an SQLException carrying the label.
            try {
                getObject(columnLabel);
                // This is not a real position: every column that can be read answers 0, so the
                // result must not be used as an index.
                return 0;
            } catch (RuntimeException e) {
                throw new SQLException(columnLabel, e);
            }
        }

        @Override
        public Object get(Object columnLabel) {
            try {
                // String.valueOf turns a null label into the text "null", so a null key is looked
                // up as a column of that name.
                return getObject(String.valueOf(columnLabel));
            } catch (SQLException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public boolean containsKey(Object columnLabel) {
            try {
                // This is true exactly when findColumn does not throw. That means the value is
                // read just to test for the key.
                findColumn(String.valueOf(columnLabel));
                return true;
            } catch (SQLException e) {
                return false;
            }
        }

        @Override
        public boolean containsValue(Object value) {
            // There is no column list to search, so this is not supported.
            throw new UnsupportedOperationException();
        }

        @Override
        public Set<String> keySet() {
            // A name-only row cannot enumerate its columns.
            throw new UnsupportedOperationException();
        }

        @Override
        public Collection<Object> values() {
            throw new UnsupportedOperationException();
        }
    }

    /** The live list of rows. */
    List<Entry> getEntryList();

    /** The rows matching an SQL search condition, for example {@code "ifIndex = 3"}. */
    @JsIgnore
    List<Entry> getEntryList(String expression) throws SQLException;

    @JsIgnore
    Entry getFirstEntry();

    @JsIgnore
    Entry getFirstEntry(String expression);

    Entry getFirstEntry(SQLsearch_condition where) throws SQLException;

    boolean next() throws SQLException;

    int getRow() throws SQLException;

    /** 0-based index of the first equal row, or -1. */
    int getRow(Entry entry);

    boolean first();

    boolean last();

    boolean absolute(int row);

    void beforeFirst();

    <T> T getObject(String columnLabel, Class<T> type) throws SQLException;

    <T> T getObject(int columnIndex, Class<T> type) throws SQLException;

    int findColumn(String columnLabel) throws SQLException;

    ResultMetaData getMetaData();

    String getString(String columnLabel) throws SQLException;

    Integer getInt(String columnLabel) throws SQLException;

    Long getLong(String columnLabel) throws SQLException;

    byte[] getBytes(String columnLabel) throws SQLException;

    Boolean getBoolean(String columnLabel) throws SQLException;
}
