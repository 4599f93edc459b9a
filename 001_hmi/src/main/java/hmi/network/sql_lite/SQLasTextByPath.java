/*
 * SQL parse-tree node that only passes its constructor arguments to SimpleNode.
 */
package hmi.network.sql_lite;

public class SQLasTextByPath extends SimpleNode {
    public SQLasTextByPath(int id) {
        super(id);
    }

  public SQLasTextByPath(SQLParser p, int id) {
    super(p, id);
  }
}
