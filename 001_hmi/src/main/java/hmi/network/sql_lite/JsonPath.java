/*
 * Turns a parsed JSON path node from the SQL grammar into an ordered list of JsonField steps, then
 * applies those steps to JSON values. The constructor reads the node's children in pairs and
 * flattens any comma-separated segment into several steps. getResult chains the steps over one
 * value. getChilds and getChildsAsText expand either a single JsonArray or an ArrayList of
 * JsonArrays into one result per element. toString joins the steps with "=>".
 */
package hmi.network.sql_lite;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.json.JsonArray;
import javax.json.JsonString;
import javax.json.JsonValue;

class JsonPath {

    private final List<JsonField> path = new ArrayList<JsonField>();

    JsonPath(SQLjsonPath jsonPath) throws SQLException {
        // Children come as (type node, identifier node) pairs, so j moves by two and j + 1 is the
        // identifier belonging to the type at j.
        for (int j = 0; j < jsonPath.jjtGetNumChildren(); j = j + 2) {
            Node typeNode = jsonPath.jjtGetChild(j);
            SimpleNode node = (SimpleNode) jsonPath.jjtGetChild(j + 1);
            if ((node instanceof SQLjsonNode) || (node instanceof SQLarrayIndex)) {
                String id = ((SimpleNode) jsonPath.jjtGetChild(j + 1)).jjtGetValue().toString();
                path.add(new JsonField(typeNode, id));
            }
            else if (node instanceof SQLjsonPath2) {
                String id = ((SimpleNode) jsonPath.jjtGetChild(j + 1)).jjtGetValue().toString();
                // inner segments address JSON objects, the last segment gets the node's type
                StringTokenizer st = new StringTokenizer(id.substring(1, id.length() - 1), ",");
                String s;
                // Every token except the last becomes a JsonObject step; on break, s holds the
                // last token, which gets the real type node. For tokens a, b, c this adds a and b
                // as JsonObject steps and c with typeNode.
                while (true) {
                    s = st.nextToken();
                    if (st.hasMoreTokens()) {
                        path.add(new JsonField(JsonField.Field.JsonObject, s));
                    }
                    else {
                        break;
                    }
                }
                path.add(new JsonField(typeNode, s));
            }
            else {
                // Any other identifier node kind is rejected, naming the node class in the
                // message.
                throw new SQLFeatureNotSupportedException(node.getClass().getName());
            }
        }
    }

    /**
     * Each step's output feeds the next step, so the order of path matters; an empty path returns
     * the input unchanged.
     */
    Object getResult(Object result) throws SQLException {
        for (JsonField field : path) {
            result = field.getChild(result);
        }
        return result;
    }

    List getChilds(Object value) throws SQLException {
        List returnList = new ArrayList();
        if (value instanceof ArrayList) {
            // With no path, the arrays are flattened and null arrays are skipped. For example,
            // arrays [1,2], null and [3] give [1,2,3].
            if (path.isEmpty()) {
                for (Object o : (List) value) {
                    JsonArray v = (JsonArray) o;
                    if (v != null) {
                        returnList.addAll(v);
                    }
                }
            }
            else {
                // As for a single array, the whole path is chained over each element of each array,
                // giving one result per element.
                for (Object o : (List) value) {
                    JsonArray v = (JsonArray) o;
                    if (v == null) {
                        continue;
                    }
                    for (Object jsonValue : v) {
                        for (JsonField field : path) {
                            jsonValue = field.get((JsonValue) jsonValue);
                        }
                        returnList.add(jsonValue);
                    }
                }
            }
        }
        else if (value instanceof JsonArray) {
            // A single array gives one result per element, each passed through every step in
            // order.
            for (Object v : (JsonArray) value) {
                for (JsonField field : path) {
                    v = field.get((JsonValue) v);
                }
                returnList.add(v);
            }
        }
        else {
            throw new SQLFeatureNotSupportedException("Value type is not supported: " + value.getClass());
        }
        return returnList;
    }

    /**
     * Same array shapes as getChilds, but the path must be empty. A JsonString yields its raw text
     * and any other value yields its JSON text, so the string "a" gives a and the number 5 gives
     * "5".
     */
    List getChildsAsText(Object value) throws SQLException {
        List returnList = new ArrayList();
        if (value instanceof ArrayList) {
            if (!path.isEmpty()) {
                throw new SQLFeatureNotSupportedException();
            }
            for (Object o : (List) value) {
                JsonArray v = (JsonArray) o;
                if (v != null) {
                    for (JsonValue jsonValue : v) {
                        returnList.add(jsonValue instanceof JsonString ? ((JsonString) jsonValue).getString() : jsonValue.toString());
                    }
                }
            }
        }
        else if (value instanceof JsonArray) {
            for (Object v : (JsonArray) value) {
                // The check sits inside the loop, so an empty array with a non-empty path returns
                // an empty list instead of throwing.
                if (!path.isEmpty()) {
                    throw new SQLException("Path not allowed for string type");
                }
                returnList.add(v instanceof JsonString ? ((JsonString) v).getString() : v.toString());
            }
        }
        else {
            throw new SQLFeatureNotSupportedException("Value type is not supported: " + value.getClass());
        }
        return returnList;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (JsonField field : path) {
            // A separator is added only once something is already written, so three steps print as
            // s1=>s2=>s3.
            if (!sb.toString().isEmpty()) {
                sb.append("=>");
            }
            sb.append(field);
        }
        return sb.toString();
    }
}
