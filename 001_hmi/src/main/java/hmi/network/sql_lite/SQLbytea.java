/*
 * SQL parse-tree node type; both constructors simply delegate to SimpleNode.
 */
package hmi.network.sql_lite;

public class SQLbytea extends SimpleNode {
    public SQLbytea(int id) {
        super(id);
    }

  public SQLbytea(SQLParser p, int id) {
    super(p, id);
  }
}
