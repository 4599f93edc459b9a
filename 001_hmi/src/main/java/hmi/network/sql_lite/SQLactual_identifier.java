/*
 * SQL parse-tree node that only passes its constructor arguments to SimpleNode.
 */
package hmi.network.sql_lite;

public class SQLactual_identifier extends SimpleNode {
    public SQLactual_identifier(int id) {
        super(id);
    }

  public SQLactual_identifier(SQLParser p, int id) {
    super(p, id);
  }
}
