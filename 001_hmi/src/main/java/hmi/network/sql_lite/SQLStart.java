/*
 * A parse-tree node type whose constructors only delegate to SimpleNode.
 */
package hmi.network.sql_lite;

public class SQLStart extends SimpleNode {
    public SQLStart(int id) {
        super(id);
    }

    public SQLStart(SQLParser p, int id) {
        super(p, id);
    }
}
