/*
 * Keeps a table in memory. The column layout sits in a ResultMetaData, and the rows are EntryImpl
 * objects in the data list, each holding one value per column in an array. Columns are reached by
 * 1-based index or by label, which is resolved through the metadata. Rows are added empty and
 * filled, copied from another entry, or copied from another result set. A search condition can
 * filter them row by row through Expression, and string conditions need a SQLTransformer set with
 * setProcessor first. A cursor moved by next, first, last, absolute and beforeFirst marks the
 * current row, and the typed getters read from it.
 */
package hmi.network.sql_lite;

import hmi.network.base.asn1.ASN1Class;
import hmi.network.mib.NotConvertableException;
import hmi.network.mib.Syntax;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.JsonStructure;

import jsinterop.annotations.JsIgnore;

class NavigableResultSetImpl implements NavigableResultSet {

  private static final Logger LOGGER = Logger.getLogger("SQL.base");

  /**
   * A row of the enclosing table. It stores only values; the column count, labels and syntaxes all
   * come from the outer instance, so an entry is tied to the table that built it.
   */
  class EntryImpl extends AbstractEntry {

    /**
     * Creates an entry copy.
     *
     * @param source
     * @throws java.sql.SQLException Throws a SQL exception.
     */
    EntryImpl(Entry source) throws SQLException {
      // Copies by column label, not by position, so the source may order its columns differently
      // or have extra ones.
      int columnCount = metaData.getColumnCount();
      this.values = new Object[columnCount];
      for (int col = 1; col <= columnCount; col++) {
        String colName = getMetaData().getColumnLabel(col);
        try {
          // findColumn makes the source throw for a label it lacks. The catch then skips that
          // column, which stays null.
          source.findColumn(colName);
          Object value = source.getObject(colName);
          this.setValue(colName, value);
        } catch (SQLException ex) {
          // getting no datatype. Ignoring
        }
      }
    }

    /**
     * One slot per column; column n is stored at index n - 1.
     */
    private final Object[] values;

    public boolean hasName(String varName) {
      return this.getMetaData().hasColumnName(varName);
    }

    @Override
    public int findColumn(String columnLabel) throws SQLException {
      return this.getMetaData().getColumnIndex(columnLabel);
    }

    EntryImpl(int columnCount) {
      this.values = new Object[columnCount];
      for (int col = 1; col <= columnCount; col++) {
        this.values[col - 1] = null;
      }
    }

    final void setValue(String columnName, Object value) throws SQLException {
      this.setValue(getMetaData().getColumnIndex(columnName), value);
    }

    /**
     * columnIndex is 1-based, so 0 or a value above the column count throws
     * ArrayIndexOutOfBoundsException.
     */
    void setValue(int columnIndex, Object value) throws SQLException {
      this.values[columnIndex - 1] = value;
    }

    /**
     * Turns text into the column's stored form. It looks up the column's Syntax, parses the string
     * into an ASN.1 object in the given format, and then lets SQLUtils turn that into the SQL-side
     * value. A NotConvertableException is rethrown as SQLException.
     */
    void setValue(String columnName, String value, Syntax.Format format) throws SQLException {
      try {
        Syntax syntax = getMetaData().getSyntax(columnName);
        if (LOGGER.isLoggable(Level.FINEST)) {
          LOGGER.log(Level.FINEST, "Column name <" + columnName + "> to (string-value) <" + value + ">");
        }
        ASN1Class asn1 = syntax.convertString2ASN1Object(value, format, null);
        if (LOGGER.isLoggable(Level.FINEST)) {
          LOGGER.log(Level.FINEST, "ASN.1 class <" + asn1.getClass().getName() + "> ASN.1 value <" + asn1 + ">");
        }
        setValue(columnName, SQLUtils.convert2SQLType(asn1, syntax));
      } catch (NotConvertableException ex) {
        throw new SQLException(ex);
      }
    }

    @Override
    public Object getObject(int columnIndex) {
      return this.values[columnIndex - 1];
    }

    @Override
    public boolean equals(Object obj) {
      if (obj instanceof EntryImpl) {
        if (obj == this) {
          return true;
        }
        EntryImpl e = (EntryImpl) obj;
        // Only the values are compared, so rows from different tables with equal values are equal.
        // Array elements such as byte[] are compared with their own equals, not by content.
        return Arrays.equals(values, e.values);
      }
      return false;
    }

    @Override
    public int hashCode() {
      int hash = 3;
      hash = 13 * hash + Arrays.deepHashCode(this.values);
      return hash;
    }

    NavigableResultSetImpl getOuter() {
      return NavigableResultSetImpl.this;
    }

    /**
     * Reads the inner entry's value under the first column label of the inner entry's own table
     * and stores it at columnIndex of this row. The inner entry must be an EntryImpl, or the cast
     * fails.
     */
    void merge(int columnIndex, NavigableResultSet.Entry innerResultSetEntry) throws SQLException {
      String name = ((EntryImpl) innerResultSetEntry).getOuter().getMetaData().getColumnLabel(1);
      this.values[columnIndex - 1] = innerResultSetEntry.getObject(name);
    }

    /**
     * Maps a signed byte to 0..255; for example -1 becomes 255 and -128 becomes 128.
     */
    int toUnsigned(byte value) {
      return value >= 0 ? value : (256 + value);
    }

    @Override
    public String toString() {
      // Prints the values in column order, separated by single spaces with no trailing space. A
      // null prints as "Null". A byte array prints as E\x followed by two lowercase hex digits per
      // byte, so {1, -1} gives "E\x01ff".
      StringBuilder sb = new StringBuilder();
      for (int column = 1; column < getMetaData().getColumnCount() + 1; column++) {
        Object value = this.values[column - 1];
        StringBuilder sValue = new StringBuilder();
        if (value instanceof byte[]) {
          sValue.append("E\\x");
          for (byte b : (byte[]) value) {
            String s = Integer.toHexString(toUnsigned(b));
            if (s.length() == 1) {
              sValue.append("0");
            }
            sValue.append(s);
          }
        } else {
          sValue.append(value == null ? "Null" : value.toString());
        }
        sb.append(sValue);
        if (column < getMetaData().getColumnCount()) {
          sb.append(" ");
        }
      }
      return sb.toString();
    }

    /**
     * Copies by position, so the source must have at least as many columns as this table, in the
     * same order.
     */
    void copy(Entry source) throws SQLException {
      for (int columnIndex = 1; columnIndex <= getOuter().getMetaData().getColumnCount(); columnIndex++) {
        setValue(columnIndex, source.getObject(columnIndex));
      }
    }

    @Override
    public int size() {
      return this.values.length;
    }

    /**
     * Lets the entry act as a map keyed by column label. The key is turned into a String, so a
     * null key throws NullPointerException.
     */
    @Override
    public boolean containsKey(Object key) {
      return getMetaData().hasColumnName(key.toString());
    }

    @Override
    public Set<String> keySet() {
      // A fresh set is built on each call, so changing it does not change the row.
      Set<String> s = new HashSet<>();
      for (int i = 1; i <= getMetaData().getColumnCount(); i++) {
        try {
          s.add(getMetaData().getColumnLabel(i));
        } catch (SQLException ex) {
          throw new RuntimeException(ex);
        }
      }
      return s;
    }

    @Override
    public Collection<Object> values() {
      ArrayList<Object> s = new ArrayList<>();
      for (int i = 1; i <= getMetaData().getColumnCount(); i++) {
        try {
          s.add(getObject(getMetaData().getColumnLabel(i)));
        } catch (SQLException ex) {
          throw new RuntimeException(ex);
        }
      }
      return s;
    }


    private ResultMetaData getMetaData() {
      return NavigableResultSetImpl.this.getMetaData();
    }

    @Override
    public boolean containsValue(Object value) {
      return this.values().contains(value);
    }

    /**
     * An unknown label comes back from the metadata as SQLException and is rethrown as
     * IllegalArgumentException.
     */
    @Override
    public Object get(Object columnName) {
      try {
        return values[getMetaData().getColumnIndex(columnName.toString()) - 1];
      } catch (SQLException ex) {
        throw new IllegalArgumentException(ex);
      }
    }

    @Override
    public <T> T getObject(String columnName, Class<T> type) throws SQLException {
      // The cast is unchecked; a value of another type fails only where the caller uses it.
      return (T) values[getMetaData().getColumnIndex(columnName) - 1];
    }
  }

  /**
   * the content of the table.
   */
  final List<Entry> data = new ArrayList<>();

  /**
   * The cursor is the current row and is null before the first row. The iterator walks data, and
   * row counts the 1-based position reached.
   */
  private ResultMetaData metaData;
  private Entry cursor;
  private Iterator<Entry> it;
  private int row = 0;
  private SQLTransformer processor;

  /**
   * Construct an empty table.
   *
   * @param names
   * @throws java.sql.SQLException Throws a SQL exception.
   */
  NavigableResultSetImpl(List<Attribute> names) throws SQLException {
    this.setMetaData(createMetaData(names));
  }

  NavigableResultSetImpl(ResultMetaData metaData) {
    this.setMetaData(metaData);
  }

  void copy(NavigableResultSet source) throws SQLException {
    for (NavigableResultSet.Entry innerResultEntry : source.getEntryList()) {
      EntryImpl newEntry = buildEntry();
      newEntry.copy(innerResultEntry);
      this.add(newEntry);
    }
  }

  @JsIgnore
  public List<Entry> getEntryList(String expression) throws SQLException {
    // A null expression returns the data list itself. Any other expression is parsed by the
    // processor, so setProcessor must have been called first.
    return expression == null ? getEntryList() : getEntryList(processor.parseSearchCondition(expression), null);
  }

  @Override
  public List<Entry> getEntryList() {
    return data;
  }

  NavigableResultSet.Entry getFirstEntry(String expression, SourceChain sc) throws SQLException {
    List<Entry> l = getEntryList(processor.parseSearchCondition(expression), sc);
    return l.size() > 0 ? l.get(0) : null;
  }

  @Override
  public Entry getFirstEntry(SQLsearch_condition where) throws SQLException {
    List<Entry> elements = getEntryList(where, null);
    return elements.isEmpty() ? null : elements.get(0);
  }

  Entry getFirstEntry(SQLsearch_condition where, Entry outerEntry) throws SQLException {
    List<Entry> elements = getEntryList(where, outerEntry);
    return elements.isEmpty() ? null : elements.get(0);
  }

  /**
   * Without a condition, this returns the live data list. With a condition, it builds a new list
   * of the rows that match, in table order, and passes outerEntry to each Expression along with
   * the row.
   */
  List<Entry> getEntryList(SQLsearch_condition where, Entry outerEntry) throws SQLException {
    List<Entry> filteredList;
    if (where == null) {
      filteredList = getEntryList();
    } else {
      filteredList = new ArrayList<>();
      for (Entry entry : data) {
        if (new Expression(entry, outerEntry).evaluateSearchCondition(where)) {
          filteredList.add(entry);
        }
      }
    }
    return filteredList;
  }

  @Override
  public boolean next() throws SQLException {
    // A new iterator is made only while no row has been reached: on the first call, after
    // beforeFirst or absolute(0), or while the table is still empty. Adding rows after that makes
    // the ArrayList iterator throw ConcurrentModificationException.
    if (cursor == null) {
      this.it = getEntryList().iterator();
    }
    if (it.hasNext()) {
      this.cursor = it.next();
      this.row++;
      return true;
    }
    return false;
  }

  @Override
  public int getRow() throws SQLException {
    return this.row;
  }

  @Override
  public boolean first() {
    // Always restarts from the top, so row ends at 1 when the table has rows.
    this.it = getEntryList().listIterator();
    this.row = 0;
    if (it.hasNext()) {
      this.cursor = it.next();
      this.row++;
      return true;
    }
    return false;
  }

  @Override
  public boolean last() {
    // Moves on from the current position to the end, and row keeps counting from its current
    // value. It returns true only if at least one row was still ahead of the cursor.
    if (cursor == null) {
      this.it = getEntryList().listIterator();
    }
    if (it.hasNext()) {
      while (it.hasNext()) {
        this.cursor = it.next();
        this.row++;
      }
      return true;
    }
    return false;
  }

  @Override
  public boolean absolute(int row) {
    // Row 0 means before the first row, the same as beforeFirst.
    if (row == 0) {
      this.row = 0;
      this.cursor = null;
      this.it = null;
      return false;
    }
    // Steps from the start up to the requested row. On 3 rows, absolute(5) leaves the cursor on
    // row 3 with row = 3 and returns false. A negative row skips the loop, leaves the cursor where
    // it was and returns false.
    it = getEntryList().listIterator();
    this.row = 0;
    for (int colIndex = 1; colIndex <= row; colIndex++) {
      if (it.hasNext()) {
        this.cursor = it.next();
        this.row++;
      }
    }
    return this.row == row;
  }

  @Override
  public void beforeFirst() {
    this.row = 0;
    this.cursor = null;
    this.it = null;
  }

  @Override
  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
    // Reads from the current row; before the first row the cursor is null and this throws
    // NullPointerException.
    return (T) cursor.getObject(columnLabel);
  }

  @Override
  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
    return (T) cursor.getObject(columnIndex);
  }

  @Override
  public int findColumn(String columnLabel) throws SQLException {
    return cursor.findColumn(columnLabel);
  }

  @Override
  public int getRow(Entry entry) {
    // Gives the 0-based position, or -1 if no row matches. Because equals compares values, this
    // finds the first row with equal values.
    return data.indexOf(entry);
  }

  /**
   * Appends a row with every column null and returns it so the caller can fill it.
   */
  final EntryImpl createAndAddEntry() throws SQLException {
    EntryImpl e = buildEntry();
    data.add(e);
    return e;
  }

  EntryImpl buildEntry() {
    return new EntryImpl(getMetaData().getColumnCount());
  }

  /**
   * Fills the new row from source by label, as in the copying constructor.
   */
  EntryImpl createAndAddEntry(NavigableResultSet.Entry source) throws SQLException {
    EntryImpl e = new EntryImpl(source);
    data.add(e);
    return e;
  }

  private static ResultMetaDataImpl createMetaData(List<Attribute> attributeList) throws SQLException {
    return new ResultMetaDataImpl(attributeList.toArray(new Attribute[attributeList.size()]));
  }

  @Override
  public ResultMetaData getMetaData() {
    return metaData;
  }

  void add(EntryImpl entry) {
    this.data.add(entry);
  }

  final void setMetaData(ResultMetaData metaData) {
    this.metaData = metaData;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int column = 1; column < getMetaData().getColumnCount() + 1; column++) {
      // The header uses getExtendedName, so the metadata must be a ResultMetaDataImpl or the cast
      // fails.
      sb.append(((ResultMetaDataImpl) getMetaData()).getExtendedName(column)).append(" ");
    }
    sb.append("\n");
    for (NavigableResultSet.Entry entry : data) {
      sb.append(entry.toString());
      sb.append("\n");
    }
    return sb.toString();
  }

  @JsIgnore
  @Override
  public Entry getFirstEntry(String expression) {
    // Any failure, a parse error included, is rethrown as IllegalArgumentException.
    try {
      List<Entry> l = getEntryList(expression);
      return l.size() > 0 ? l.get(0) : null;
    } catch (Exception e) {
      throw new IllegalArgumentException(e);
    }
  }

  @JsIgnore
  @Override
  public Entry getFirstEntry() {
    List<Entry> l = getEntryList();
    return l.size() > 0 ? l.get(0) : null;
  }

  @Override
  public String getString(String columnLabel) throws SQLException {
    // Accepts null, String and JsonStructure; the JSON is returned as its text. Any other type
    // throws UnsupportedOperationException naming the class.
    Object o = getObject(columnLabel, Object.class);
    if (o == null) {
      return null;
    } else if (o instanceof String) {
      return (String) o;
    } else if (o instanceof JsonStructure) {
      return o.toString();
    } else {
      throw new UnsupportedOperationException(o.getClass().getName());
    }
  }

  @Override
  public Integer getInt(String columnLabel) throws SQLException {
    // The cast to Integer happens here, so a column holding another type throws
    // ClassCastException; the same holds for the getters below.
    return getObject(columnLabel, Integer.class);
  }

  @Override
  public Long getLong(String columnLabel) throws SQLException {
    return getObject(columnLabel, Long.class);
  }

  @Override
  public byte[] getBytes(String columnLabel) throws SQLException {
    return getObject(columnLabel, byte[].class);
  }

  @Override
  public Boolean getBoolean(String columnLabel) throws SQLException {
    return getObject(columnLabel, Boolean.class);
  }

  void setProcessor(SQLTransformer processor) {
    this.processor = processor;
  }

}
