/*
 * Describes the columns of a result set, and is exposed to JavaScript as sql.ResultSetMetaData.
 * Columns are addressed by a 1-based index or by name. The default methods call the checked
 * lookups and rethrow SQLException as an unchecked exception, for callers that cannot handle it.
 */
package hmi.network.sql_lite;

import hmi.network.base.asn1.ASN1Class;
import hmi.network.mib.Syntax;

import java.sql.SQLException;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsType;

/**
 * The metadata of a result set, as known by JDBC (interface
 * java.sql.ResultSetMetaData).
 *
 */
@JsType(namespace = "sql", name = "ResultSetMetaData")
public interface ResultMetaData {

  int getColumnCount();

  int getColumnDisplaySize(int columnIndex);

  String getColumnName(int columnIndex);

  Syntax getSyntax(int columnIndex);

  String getColumnClassName(int columnIndex) throws SQLException;

  int getPrecision(int columnIndex) throws SQLException;

  String getColumnLabel(int columnIndex) throws SQLException;

  /**
   * JavaScript has no overloading, so this overload is exported under its own name.
   */
  @JsMethod(name = "getSyntaxFromName")
  Syntax getSyntax(String columnName) throws SQLException;

  /**
   * Same as getSyntax(String), but an unknown column surfaces as IllegalArgumentException.
   */
  default Syntax getUCSyntax(String columnName) throws IllegalArgumentException {
    try {
      return getSyntax(columnName);
    } catch (SQLException e) {
      throw new IllegalArgumentException(e);
    }
  }

  boolean hasColumnName(String columnName);

  boolean isWritable(String columnName) throws SQLException;

  /**
   * Same as isWritable, with SQLException wrapped in RuntimeException.
   */
  default boolean isUCWritable(String columnName) {
    try {
      return isWritable(columnName);
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  ASN1Class getDefaultValue(String columnName) throws SQLException;

  int getColumnType(int columnIndex);

  /**
   * NavigableResultSetImpl subtracts 1 from the result to index its value arrays, so the index
   * must be 1-based.
   */
  int getColumnIndex(String columnName) throws SQLException;

  String getColumnTypeName(int columnIndex);

}
