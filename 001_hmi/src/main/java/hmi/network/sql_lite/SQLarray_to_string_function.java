/*
 * SQL parse-tree node that only passes its id and parser to SimpleNode.
 */
package hmi.network.sql_lite;

public class SQLarray_to_string_function extends SimpleNode {
    public SQLarray_to_string_function(int id) {
        super(id);
    }

  public SQLarray_to_string_function(SQLParser p, int id) {
    super(p, id);
  }
}
