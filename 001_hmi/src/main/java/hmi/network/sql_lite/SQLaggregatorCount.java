/*
 * SQL parse-tree node that only passes its constructor arguments to SimpleNode.
 */
package hmi.network.sql_lite;

public class SQLaggregatorCount extends SimpleNode {
    public SQLaggregatorCount(int id) {
        super(id);
    }

  public SQLaggregatorCount(SQLParser p, int id) {
    super(p, id);
  }
}
