/*
 * A SimpleNode subclass that only forwards its id and parser to the base constructors.
 */
package hmi.network.sql_lite;

public class SQLAdditiveExpression extends SimpleNode {
  public SQLAdditiveExpression(int id) {
    super(id);
  }

  public SQLAdditiveExpression(SQLParser p, int id) {
    super(p, id);
  }
}
