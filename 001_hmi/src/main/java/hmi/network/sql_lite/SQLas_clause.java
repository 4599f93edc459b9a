/*
 * SQL parse-tree node type; both constructors simply delegate to SimpleNode.
 */
package hmi.network.sql_lite;

public class SQLas_clause extends SimpleNode {
    public SQLas_clause(int id) {
        super(id);
    }

  public SQLas_clause(SQLParser p, int id) {
    super(p, id);
  }
}
