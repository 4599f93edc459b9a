/*
 * SQL parse-tree node type; both constructors simply delegate to SimpleNode.
 */
package hmi.network.sql_lite;

public class SQLadd_function extends SimpleNode {
    public SQLadd_function(int id) {
        super(id);
    }

  public SQLadd_function(SQLParser p, int id) {
    super(p, id);
  }
}
