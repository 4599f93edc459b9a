/*
 * SQL parse-tree node type whose two constructors simply delegate to SimpleNode.
 */
package hmi.network.sql_lite;

public class SQLbit_set_or_function extends SimpleNode {
    public SQLbit_set_or_function(int id) {
        super(id);
    }

  public SQLbit_set_or_function(SQLParser p, int id) {
    super(p, id);
  }
}
