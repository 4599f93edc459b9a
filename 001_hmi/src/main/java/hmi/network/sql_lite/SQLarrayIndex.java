/*
 * SQL parse-tree node that only passes its constructor arguments to SimpleNode.
 */
package hmi.network.sql_lite;

public class SQLarrayIndex extends SimpleNode {
    public SQLarrayIndex(int id) {
        super(id);
    }

  public SQLarrayIndex(SQLParser p, int id) {
    super(p, id);
  }
}
