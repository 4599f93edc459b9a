/*
 * SQL parse-tree node that only passes its constructor arguments to SimpleNode.
 */
package hmi.network.sql_lite;

public class SQLboolean_primary extends SimpleNode {
    public SQLboolean_primary(int id) {
        super(id);
    }

  public SQLboolean_primary(SQLParser p, int id) {
    super(p, id);
  }
}
