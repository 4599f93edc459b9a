/*
 * SQL parse-tree node that only passes its constructor arguments to SimpleNode.
 */
package hmi.network.sql_lite;

public class SQLcolumn_reference extends SimpleNode {
    public SQLcolumn_reference(int id) {
        super(id);
    }

  public SQLcolumn_reference(SQLParser p, int id) {
    super(p, id);
  }
}
