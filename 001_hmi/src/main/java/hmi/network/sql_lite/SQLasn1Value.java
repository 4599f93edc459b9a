/*
 * SQL parse-tree node that only passes its constructor arguments to SimpleNode.
 */
package hmi.network.sql_lite;

public class SQLasn1Value extends SimpleNode {
    public SQLasn1Value(int id) {
        super(id);
    }

  public SQLasn1Value(SQLParser p, int id) {
    super(p, id);
  }
}
