/*
 * SQL parse-tree node type; both constructors simply delegate to SimpleNode.
 */
package hmi.network.sql_lite;

public class SQLasterisk extends SimpleNode {
    public SQLasterisk(int id) {
        super(id);
    }

  public SQLasterisk(SQLParser p, int id) {
    super(p, id);
  }
}
