/*
 * Holds a column reference that may be table-qualified and may carry a JSON path. getResult
 * applies the path to a value, or returns the value unchanged when there is no path.
 */
package hmi.network.sql_lite;

import java.sql.SQLException;

class JsonIdentifier {

    String columnName;
    String tableName;
    private JsonPath path;

    JsonIdentifier(SQLregular_identifier refNode) throws SQLException {
        if (refNode.jjtGetValue() != null) {
            String s = refNode.jjtGetValue().toString();
            if (s.contains(".")) {
                // The split is at the first dot, so "t.c.d" gives table "t" and column "c.d".
                int sep = s.indexOf('.');
                columnName = s.substring(sep + 1);
                tableName = s.substring(0, sep);
            } else {
                columnName = s;
            }
        }
        // A single child is taken as the JSON path; with any other child count the path stays
        // null.
        if (refNode.jjtGetNumChildren() == 1) {
            path = new JsonPath((SQLjsonPath) refNode.jjtGetChild(0));
        }
    }

    JsonIdentifier(SQLjsonPath jsonPath) throws SQLException {
        this.path = new JsonPath(jsonPath);
    }

    /**
     * Every field stays null, so getName returns null and getResult passes values through
     * unchanged.
     */
    JsonIdentifier() {

    }

    String getName() {
        return tableName == null ? columnName : tableName + "." + columnName;
    }

    Object getResult(Object result) throws SQLException {
        return path == null ? result : path.getResult(result);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getName());
        if (this.path != null) {
            sb.append("->").append(this.path.toString());
        }
        return sb.toString();
    }
}
