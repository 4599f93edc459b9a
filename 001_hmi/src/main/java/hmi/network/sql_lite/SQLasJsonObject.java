/*
 * SQL parse-tree node type; both constructors simply delegate to SimpleNode.
 */
package hmi.network.sql_lite;

public class SQLasJsonObject extends SimpleNode {
    public SQLasJsonObject(int id) {
        super(id);
    }

  public SQLasJsonObject(SQLParser p, int id) {
    super(p, id);
  }
}
