/*
 * SQL parse-tree node that only passes its constructor arguments to SimpleNode.
 */
package hmi.network.sql_lite;

public class SQLcolumn_name extends SimpleNode {
    public SQLcolumn_name(int id) {
        super(id);
    }

  public SQLcolumn_name(SQLParser p, int id) {
    super(p, id);
  }
}
