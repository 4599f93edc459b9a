/*
 * Wraps a parsed CALL node and reads two things from it: the name of the called method and its
 * named argument values. getMethodName reads the first grandchild of the node, and getValues walks
 * an optional second child that holds the parameters. Booleans are converted to strings, integers
 * to Integer, and other literals are passed through unchanged.
 */
package hmi.network.sql_lite;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CallStmt implements Statement {

    private final SQLcall sqlCall;

    public CallStmt(SQLcall sqlCall) {
        super();
        this.sqlCall = sqlCall;
    }

    String getMethodName() {
        // The name must sit at child 0 of child 0 as an SQLCharString; a tree of any other shape
        // fails with a ClassCastException.
        SQLCharString cs = (SQLCharString) sqlCall.jjtGetChild(0).jjtGetChild(0);
        return cs.jjtGetValue().toString();
    }

    static class Value {

        String name;
        Object value;

        private Value(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

    List<Value> getValues() throws SQLException {
        List<Value> l = new ArrayList();
        // A call with only the name child has no parameter list and yields an empty list.
        if (sqlCall.jjtGetNumChildren() > 1) {
            SQLparams sqlParams = (SQLparams) sqlCall.jjtGetChild(1);
            for (int i = 0; i < sqlParams.jjtGetNumChildren(); i++) {
                // Parameter children that are not SQLsetValue nodes are skipped.
                if (sqlParams.jjtGetChild(i) instanceof SQLsetValue) {
                    l.add(evaluateSetValue((SQLsetValue) sqlParams.jjtGetChild(i)));
                }
            }
        }
        return l;
    }

    private Value evaluateSetValue(SQLsetValue node) throws SQLException {
        SQLcolumn_name columnNameNode = (SQLcolumn_name) node.jjtGetChild(0);
        String columnName = SQLUtils.getIdentifierString(columnNameNode);
        SQLasn1Value asn1Value = (SQLasn1Value) node.jjtGetChild(1);
        return new Value(columnName, checkAndConvert2SQLType(asn1Value));
    }

    private Object checkAndConvert2SQLType(SQLasn1Value asn1Node) throws SQLException {
        Object value;
        SimpleNode asn1Value = (SimpleNode) asn1Node.jjtGetChild(0);
        if (asn1Value instanceof SQLfalse_para) {
            // Booleans become the strings "false" and "true", not Boolean objects.
            value = Boolean.FALSE.toString();
        } else if (asn1Value instanceof SQLtrue_para) {
            value = Boolean.TRUE.toString();
        } else if (asn1Value instanceof SQLinteger) {
            // parseInt throws NumberFormatException for digits beyond the int range.
            value = Integer.parseInt(asn1Value.jjtGetValue().toString());
        } else {
            value = asn1Value.jjtGetValue();
        }
        return value;
    }
}
