/*
 * SQL parse-tree node that only passes its constructor arguments to SimpleNode.
 */
package hmi.network.sql_lite;

public class SQLcall extends SimpleNode {
    public SQLcall(int id) {
        super(id);
    }

  public SQLcall(SQLParser p, int id) {
    super(p, id);
  }
}
