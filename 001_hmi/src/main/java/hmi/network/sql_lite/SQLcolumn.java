/*
 * SQL parse-tree node type; both constructors simply delegate to SimpleNode.
 */
package hmi.network.sql_lite;

public class SQLcolumn extends SimpleNode {
    public SQLcolumn(int id) {
        super(id);
    }

  public SQLcolumn(SQLParser p, int id) {
    super(p, id);
  }
}
