/*
 * SQL parse-tree node that only passes its constructor arguments to SimpleNode.
 */
package hmi.network.sql_lite;

public class SQLbackList extends SimpleNode {
    public SQLbackList(int id) {
        super(id);
    }

  public SQLbackList(SQLParser p, int id) {
    super(p, id);
  }
}
