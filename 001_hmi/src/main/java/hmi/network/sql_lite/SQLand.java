/*
 * SQL parse-tree node type; both constructors simply delegate to SimpleNode.
 */
package hmi.network.sql_lite;

public class SQLand extends SimpleNode {
    public SQLand(int id) {
        super(id);
    }

  public SQLand(SQLParser p, int id) {
    super(p, id);
  }
}
