/*
 * SQL parse-tree node that only passes its id and parser to SimpleNode.
 */
package hmi.network.sql_lite;

public class SQLasJsonObjectByPath extends SimpleNode {
    public SQLasJsonObjectByPath(int id) {
        super(id);
    }

  public SQLasJsonObjectByPath(SQLParser p, int id) {
    super(p, id);
  }
}
