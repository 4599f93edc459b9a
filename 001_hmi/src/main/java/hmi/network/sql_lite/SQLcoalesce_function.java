/*
 * SQL parse-tree node that only passes its constructor arguments to SimpleNode.
 */
package hmi.network.sql_lite;

public class SQLcoalesce_function extends SimpleNode {
    public SQLcoalesce_function(int id) {
        super(id);
    }

  public SQLcoalesce_function(SQLParser p, int id) {
    super(p, id);
  }
}
