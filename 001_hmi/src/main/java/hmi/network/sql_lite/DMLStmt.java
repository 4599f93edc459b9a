/*
 * Marker interface for data-changing statements; it adds no methods to Statement.
 */
package hmi.network.sql_lite;

public interface DMLStmt extends Statement {
}
