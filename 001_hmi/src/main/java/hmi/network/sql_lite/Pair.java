/*
 * Holds a column name with a value, as used in an SQL assignment. The value is checked with
 * SQLUtils.checkSQLType when the Pair is built, and toUpdateString renders the pair as "name =
 * value".
 */
package hmi.network.sql_lite;

import java.sql.SQLException;
import java.util.Objects;

public class Pair {

  private final String name;
  private final Object value;

  public Pair(String name, Object value) throws SQLException {
    super();
    SQLUtils.checkSQLType(value);
    this.name = name;
    this.value = value;
  }

  /**
   * Turns the checked SQLException from validation into an IllegalArgumentException for callers
   * that cannot declare it.
   */
  public static Pair createUnchecked(String name, Object value) throws IllegalArgumentException {
    try {
      return new Pair(name, value);
    } catch (SQLException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public String getName() {
    return name;
  }

  public Object getValue() {
    return value;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Pair) {
      Pair compare = (Pair) obj;
      // Calls equals on this side's name and value directly, so both must be non-null here.
      return this.name.equals(compare.name) && this.value.equals(compare.value);
    }
    return false;
  }

  @Override
  public int hashCode() {
    int hash = 5;
    hash = 89 * hash + Objects.hashCode(this.name);
    hash = 89 * hash + Objects.hashCode(this.value);
    return hash;
  }

  public String toUpdateString() {
    // The value is written in the literal form that SQLUtils produces for parsing, not through
    // toString.
    return getName() + " = " + SQLUtils.convertToSQLparseableValue(getValue());
  }
}
