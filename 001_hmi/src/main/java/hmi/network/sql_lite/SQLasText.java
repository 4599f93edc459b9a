/*
 * SQL parse-tree node type; both constructors simply delegate to SimpleNode.
 */
package hmi.network.sql_lite;

public class SQLasText extends SimpleNode {
    public SQLasText(int id) {
        super(id);
    }

  public SQLasText(SQLParser p, int id) {
    super(p, id);
  }
}
