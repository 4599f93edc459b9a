/*
 * SQL parse-tree node type; both constructors simply delegate to SimpleNode.
 */
package hmi.network.sql_lite;

public class SQLcolumn_name_list extends SimpleNode {
    public SQLcolumn_name_list(int id) {
        super(id);
    }

  public SQLcolumn_name_list(SQLParser p, int id) {
    super(p, id);
  }
}
