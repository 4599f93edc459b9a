/*
 * SQL parse-tree node that only passes its id and parser to SimpleNode.
 */
package hmi.network.sql_lite;

public class SQLbit_set_count_function extends SimpleNode {
    public SQLbit_set_count_function(int id) {
        super(id);
    }

  public SQLbit_set_count_function(SQLParser p, int id) {
    super(p, id);
  }
}
