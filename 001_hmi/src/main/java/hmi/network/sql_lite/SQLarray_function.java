/*
 * SQL parse-tree node type; both constructors simply delegate to SimpleNode.
 */
package hmi.network.sql_lite;

public class SQLarray_function extends SimpleNode {
    public SQLarray_function(int id) {
        super(id);
    }

  public SQLarray_function(SQLParser p, int id) {
    super(p, id);
  }
}
