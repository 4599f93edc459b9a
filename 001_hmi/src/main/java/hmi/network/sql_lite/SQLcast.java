/*
 * SQL parse-tree node type; both constructors simply delegate to SimpleNode.
 */
package hmi.network.sql_lite;

public class SQLcast extends SimpleNode {
    public SQLcast(int id) {
        super(id);
    }

  public SQLcast(SQLParser p, int id) {
    super(p, id);
  }
}
