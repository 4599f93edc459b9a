/*
 * Evaluates a parsed SQL-like expression tree against one row and returns plain Java values:
 * Boolean, Integer, Long, String, byte[], JSON values, IPv4InterfaceAddress, MacAddress, List or
 * an XML Document. Evaluation goes top-down: a search condition or derived column reaches a
 * boolean primary, then a predicate, a comparison predicate, a value expression, a relational or
 * additive expression, multiplicative and unary expressions, and finally a literal or a column
 * reference. Function nodes in the unary step call evaluateValueExpression again for their
 * arguments, so nesting is handled by recursion. Column values are read from the source result-set
 * entry, falling back to the outer entry, or from a MIB table entry when there is no source entry.
 * Operand types with no matching case raise SQLFeatureNotSupportedException.
 */
package hmi.network.sql_lite;

import hmi.dom.base.XmlDocHelper;
import hmi.network.base.asn1.OctetString;
import hmi.network.base.types.MacAddress;
import hmi.network.base.utils.BitSetUtils;
import hmi.network.mib.table.MibTableEntry;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonStructure;
import javax.json.JsonValue;
import javax.json.JsonWriter;
import javax.json.JsonWriterFactory;
import javax.json.stream.JsonGenerator;
import javax.json.stream.JsonParsingException;

import org.w3c.dom.Document;

/**
 * Holds the row context that column references read from; the evaluation methods only read these
 * fields.
 */
public class Expression {
    /**
     * Current row; column names are first looked up in this entry's result-set metadata.
     */
    private final NavigableResultSet.Entry sourceEntry;
    /**
     * Fallback row for names the source metadata lacks, and the row used when a column lookup
     * throws IllegalArgumentException.
     */
    private final NavigableResultSet.Entry outerEntry;
    /**
     * Read by evaluateColumnReference only when sourceEntry is null; it is not final, so
     * constructors that do not assign it leave it null.
     */
    private MibTableEntry sourceMibTableEntry;
    /**
     * Used only by the "xml" cast in evaluateNumericPrimary, so that cast needs one of the two
     * XmlDocHelper constructors.
     */
    private final XmlDocHelper xmlHelper;

    /**
     * No row context, which suits expressions made only of literals and functions over literals.
     */
    Expression() {
        sourceEntry = null;
        outerEntry = null;
        xmlHelper = null;
    }

    Expression(final NavigableResultSet.Entry sourceEntry) {
        this.sourceEntry = sourceEntry;
        outerEntry = null;
        xmlHelper = null;
    }

    public Expression(final NavigableResultSet.Entry sourceEntry, final NavigableResultSet.Entry outerEntry) {
        this.sourceEntry = sourceEntry;
        this.outerEntry = outerEntry;
        xmlHelper = null;
    }

    /**
     * Column references in this mode take the MIB branch of evaluateColumnReference, because
     * sourceEntry stays null.
     */
    Expression(final MibTableEntry switchMibTableEntry) {
        this.sourceMibTableEntry = switchMibTableEntry;
        sourceEntry = null;
        outerEntry = null;
        xmlHelper = null;
    }

    Expression(final XmlDocHelper xmlHelper) {
        this.xmlHelper = xmlHelper;
        sourceEntry = null;
        outerEntry = null;
    }

    Expression(final XmlDocHelper xmlHelper, final NavigableResultSet.Entry sourceEntry) {
        this.sourceEntry = sourceEntry;
        sourceMibTableEntry = null;
        outerEntry = null;
        this.xmlHelper = xmlHelper;
    }

    /**
     * The row count is the largest count over all select columns. A scalar result counts as one
     * row and a List as its size, so one list of 3 beside scalars gives 3 rows. A result type not
     * listed here is rejected, and a null result adds no row.
     */
    int evaluateRowCount(final SQLselect_list selectListNode) throws SQLException {
        int rowCount = 0;
        for (int i = 0; i < selectListNode.jjtGetNumChildren(); i++) {
            // Each select sub-list keeps its derived column as its first child.
            final SimpleNode selectSubList = (SimpleNode) selectListNode.jjtGetChild(i);
            final Object result = evaluateDerivedColumn((SQLderived_column) selectSubList.jjtGetChild(0));
            if ((result instanceof Boolean) || (result instanceof Integer) || (result instanceof String)
                || (result instanceof JsonArray) || (result instanceof SelectStmt) || (result instanceof JsonObject)
                || (result instanceof IPv4InterfaceAddress) || (result instanceof Long)
                || (result instanceof MacAddress)) {
                rowCount = Math.max(rowCount, 1);
            } else if (result instanceof List) {
                rowCount = Math.max(rowCount, ((List) result).size());
            } else if (result != null) {
                // For example, a column that evaluates to a byte[] or a BigDecimal ends the count
                // with this exception.
                throw new SQLFeatureNotSupportedException(result.getClass().getName());
            }
        }
        return rowCount;
    }

    /**
     * Only the first child is looked at; any node type other than a boolean primary or a logical
     * chain is rejected.
     */
    Object evaluateDerivedColumn(final SQLderived_column derivedColumn) throws SQLException {
        final Node childNode = derivedColumn.jjtGetChild(0);
        if (childNode instanceof SQLboolean_primary) {
            return evaluateBooleanPrimary((SQLboolean_primary) childNode);
        } else if (childNode instanceof SQLLogical) {
            return evaluateLogical((SQLLogical) childNode);
        }
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * Function arguments re-enter the evaluator here, so every nested argument gets the full
     * expression grammar.
     */
    Object evaluateValueExpression(final SQLvalue_expression valueExpressionNode) throws SQLException {
        return evaluateLogicalExpression((SQLLogicalExpression) valueExpressionNode.jjtGetChild(0));
    }

    @SuppressWarnings({"checkstyle:MethodLength", "checkstyle:CyclomaticComplexity"})
    private Object evaluateRelational(final SQLRelational node) throws SQLException {
        final Object left = evaluateAdditive((SQLAdditiveExpression) node.jjtGetChild(0));
        final Object right = evaluateAdditive((SQLAdditiveExpression) node.jjtGetChild(1));
        final String op = node.jjtGetValue().toString();
        Object result;
        switch (op) {
            case "=":
                // Exactly one null side makes "=" false. The later null-versus-Number branches are
                // therefore never reached, because this test already covers them.
                if (((left == null) && (right != null)) || ((left != null) && (right == null))) {
                    result = false;
                } else if ((left instanceof String) && (right instanceof String)) {
                    result = left.equals(right);
                } else if ((left instanceof IPv4InterfaceAddress) && (right instanceof IPv4InterfaceAddress)) {
                    result = left.equals(right);
                } else if ((left instanceof MacAddress) && (right instanceof MacAddress)) {
                    result = left.equals(right);
                } else if ((left instanceof Number) && (right instanceof Number)) {
                    // Numbers of any boxed type are compared through longValue, so Integer 5
                    // equals Long 5, and fractional parts are dropped before comparing.
                    result = ((Number) left).longValue() == ((Number) right).longValue();
                } else if ((left instanceof byte[]) && (right instanceof byte[])) {
                    result = Arrays.equals((byte[]) left, (byte[]) right);
                } else if ((left == null) && right instanceof Number) {
                    result = false;
                } else if (left instanceof Number && (right == null)) {
                    result = false;
                } else if ((left instanceof Boolean) && (right instanceof Boolean)) {
                    result = ((Boolean) left).equals((Boolean) right);
                } else if ((left == null) && (right == null)) {
                    result = true;
                } else {
                    throw new SQLFeatureNotSupportedException(
                        "Equal operator with unknown arguments " + left.getClass() + " " + right.getClass());
                }
                break;
            case "<>":
                // "<>" has no MacAddress or byte[] case, so those pairs reach the exception even
                // though "=" accepts them.
                if ((left instanceof IPv4InterfaceAddress) && (right instanceof IPv4InterfaceAddress)) {
                    result = !left.equals(right);
                } else if ((left instanceof Number) && (right instanceof Number)) {
                    result = ((Number) left).longValue() != ((Number) right).longValue();
                } else if ((left instanceof String) && (right instanceof String)) {
                    result = !left.equals(right);
                } else if ((left instanceof Boolean) && (right instanceof Boolean)) {
                    result = !((Boolean) left).equals((Boolean) right);
                } else if ((left != null) && (right == null)) {
                    result = true;
                } else if ((left == null) && (right != null)) {
                    result = true;
                } else if ((left == null) && (right == null)) {
                    result = false;
                } else {
                    throw new SQLFeatureNotSupportedException(
                        "Not equal operator with unknown arguments " + left.getClass() + " " + right.getClass());
                }
                break;
            case ">=":
                // Ordering operators ">=" and "<=" accept only address pairs; numbers are accepted
                // only by the strict ">" and "<".
                if ((left instanceof IPv4InterfaceAddress) && (right instanceof IPv4InterfaceAddress)) {
                    result = ((IPv4InterfaceAddress) left).greatorOrEqual((IPv4InterfaceAddress) right);
                } else {
                    throw new SQLFeatureNotSupportedException(
                        "Greater-Than or Equal To operator with unknown arguments " + left.getClass()
                            + " " + right.getClass() );
                }
                break;
            case "<=":
                if ((left instanceof IPv4InterfaceAddress) && (right instanceof IPv4InterfaceAddress)) {
                    result = ((IPv4InterfaceAddress) left).lessOrEqual((IPv4InterfaceAddress) right);
                } else {
                    throw new SQLFeatureNotSupportedException(
                        "Less-Than or Equal To operator with unknown arguments " + left.getClass()
                            + " " + right.getClass());
                }
                break;
            case ">":
                if ((left instanceof IPv4InterfaceAddress) && (right instanceof IPv4InterfaceAddress)) {
                    result = ((IPv4InterfaceAddress) left).greatorThen((IPv4InterfaceAddress) right);
                } else if ((left instanceof Number) && (right instanceof Number)) {
                    result = ((Number) left).longValue() > ((Number) right).longValue();
                } else {
                    throw new SQLFeatureNotSupportedException(
                        "Greater-Than operator with unknown arguments " + left.getClass() + " " + right.getClass());
                }
                break;
            case "<":
                if ((left instanceof IPv4InterfaceAddress) && (right instanceof IPv4InterfaceAddress)) {
                    result = ((IPv4InterfaceAddress) left).lessThen((IPv4InterfaceAddress) right);
                } else if ((left instanceof Number) && (right instanceof Number)) {
                    result = (((Number) left).longValue() < ((Number) right).longValue());
                } else {
                    throw new SQLFeatureNotSupportedException(
                        "Less-Than operator with unknown arguments " + left.getClass() + " " + right.getClass());
                }
                break;
            case "@>":
                // "@>" means the left object contains the right one: every key of the right must
                // exist in the left with an equal value. For example {"a":1,"b":2} @> {"a":1} is
                // true, {"a":1} @> {"a":2} is false, and an empty right object is always
                // contained.
                if ((left instanceof JsonObject) && (right instanceof JsonObject)) {
                    final JsonObject leftValue = (JsonObject) left;
                    final JsonObject rightValue = (JsonObject) right;
                    // The key check runs first, so the value loop never calls get on a key the
                    // left object lacks.
                    if (!leftValue.keySet().containsAll(rightValue.keySet())) {
                        result = false;
                    } else {
                        result = true;
                        for (final Map.Entry<String, JsonValue> entry : rightValue.entrySet()) {
                            final JsonValue rightKeyValue = rightValue.get(entry.getKey());
                            if (!leftValue.get(entry.getKey()).equals(rightKeyValue)) {
                                result = false;
                                break;
                            }
                        }
                    }
                } else {
                    throw new SQLFeatureNotSupportedException(
                        "Contains range operator with unknown arguments " + left.getClass() + " "
                            + right.getClass());
                }
                break;
            case "<@":
                // "<@" is the mirror of "@>": every key of the left object must exist in the right
                // with an equal value, so {"a":1} <@ {"a":1,"b":2} is true.
                if ((left instanceof JsonObject) && (right instanceof JsonObject)) {
                    final JsonObject leftValue = (JsonObject) left;
                    final JsonObject rightValue = (JsonObject) right;
                    if (!rightValue.keySet().containsAll(leftValue.keySet())) {
                        result = false;
                    } else {
                        result = true;
                        for (final Map.Entry<String, JsonValue> entry : leftValue.entrySet()) {
                            final JsonValue rightKeyValue = rightValue.get(entry.getKey());
                            if (!entry.getValue().equals(rightKeyValue)) {
                                result = false;
                                break;
                            }
                        }
                    }
                } else {
                    throw new SQLFeatureNotSupportedException("Range is contained by operator with unknown arguments "
                        + left.getClass() + " " + right.getClass());
                }
                break;
            default:
                throw new SQLFeatureNotSupportedException("Operator not supported: " + op);
        }
        return result;
    }

    /**
     * Children alternate operand, operator, operand, so operators are applied left to right: a - b
     * + c is (a - b) + c. The right operand is evaluated before the operator type is checked.
     */
    private Object evaluateAdditive(final SQLAdditiveExpression node) throws SQLException {
        Object result = evaluateMultiplicative((SQLMultiplicativeExpression) node.jjtGetChild(0));
        for (int i = 1; i < node.jjtGetNumChildren(); i += 2) {
            final Node operatorNode = node.jjtGetChild(i);
            final Object rightOperand = evaluateMultiplicative((SQLMultiplicativeExpression) node.jjtGetChild(i + 1));
            if (operatorNode instanceof SQLplus) {
                // Allowed "+" pairs must match exactly. Integer plus Long throws, and Integer plus
                // Integer uses int arithmetic, so it wraps on overflow instead of widening.
                if ((result instanceof IPv4InterfaceAddress) && (rightOperand instanceof Integer)) {
                    result = ((IPv4InterfaceAddress) result).plus((Integer) rightOperand);
                } else if ((result instanceof Integer) && (rightOperand instanceof Integer)) {
                    result = (Integer) result + (Integer) rightOperand;
                } else if ((result instanceof Long) && (rightOperand instanceof Long)) {
                    result = (Long) result + (Long) rightOperand;
                } else if ((result instanceof BigDecimal) && (rightOperand instanceof BigDecimal)) {
                    result = ((BigDecimal) result).add((BigDecimal) rightOperand);
                } else if ((result instanceof BigInteger) && (rightOperand instanceof BigInteger)) {
                    result = ((BigInteger) result).add((BigInteger) rightOperand);
                } else if ((result == null) && (rightOperand == null)) {
                    result = null;
                } else {
                    throw new SQLFeatureNotSupportedException(operatorNode.getClass().getName());
                }
            } else if (operatorNode instanceof SQLminus) {
                if ((result instanceof IPv4InterfaceAddress) && (rightOperand instanceof Integer)) {
                    result = ((IPv4InterfaceAddress) result).minus((Integer) rightOperand);
                } else if ((result instanceof IPv4InterfaceAddress) && (rightOperand instanceof IPv4InterfaceAddress)) {
                    result = ((IPv4InterfaceAddress) result).minus((IPv4InterfaceAddress) rightOperand);
                } else if ((result instanceof Integer) && (rightOperand instanceof Integer)) {
                    result = (Integer) result - (Integer) rightOperand;
                } else if ((result instanceof Long) && (rightOperand instanceof Integer)) {
                    result = (Long) result - (Integer) rightOperand;
                } else {
                    throw new SQLFeatureNotSupportedException(operatorNode.getClass().getName());
                }
            } else {
                throw new SQLFeatureNotSupportedException(operatorNode.getClass().getName());
            }
        }
        return result;
    }

    /**
     * Each operand is turned into text and parsed as an int, so any value whose text is an int
     * works, such as a Long 6. Results are int arithmetic: 7 / 2 gives 3, -7 / 2 gives -3, 7 % 2
     * gives 1, and text outside int range throws NumberFormatException. A single operand with no
     * operator is returned unchanged and unparsed.
     */
    private Object evaluateMultiplicative(final SQLMultiplicativeExpression node) throws SQLException {
        Object result = evaluateUnaryExpression((SimpleNode) node.jjtGetChild(0));
        for (int i = 1; i < node.jjtGetNumChildren(); i += 2) {
            final Node operatorNode = node.jjtGetChild(i);
            final Object rightOperand = evaluateUnaryExpression((SimpleNode) node.jjtGetChild(i + 1));
            if (operatorNode instanceof SQLdivide) {
                result = Integer.parseInt(result.toString()) / Integer.parseInt(rightOperand.toString());
            } else if (operatorNode instanceof SQLasterisk) {
                result = Integer.parseInt(result.toString()) * Integer.parseInt(rightOperand.toString());
            } else if (operatorNode instanceof SQLmodulo) {
                result = Integer.parseInt(result.toString()) % Integer.parseInt(rightOperand.toString());
            } else {
                throw new SQLFeatureNotSupportedException(operatorNode.getClass().getName());
            }
        }
        return result;
    }

    @SuppressWarnings({"checkstyle:CyclomaticComplexity", "checkstyle:MethodLength"})
    private Object evaluateUnaryExpression(final SimpleNode childNode) throws SQLException {
        Object result;
        if (childNode instanceof SQLnumeric_primary) {
            result = evaluateNumericPrimary((SQLnumeric_primary) childNode);
        } else if (childNode instanceof SQLtoString_function) {
            result = evaluateToStringFunction((SQLtoString_function) childNode);
        } else if (childNode instanceof SQLcoalesce_function) {
            result = evaluateCoalesceFunction((SQLcoalesce_function) childNode);
        } else if (childNode instanceof SQLjson_array_length_function) {
            result = evaluateValueExpression((SQLvalue_expression) childNode.jjtGetChild(0));
            // A null array counts as length 0 instead of failing.
            result = (result == null) ? 0 : ((JsonArray) result).size();
        } else if (childNode instanceof SQLjson_array_elements_function) {
            // The JSON path is the second child and is applied to the first child's value; a null
            // value gives null.
            final JsonPath jsonPath = new JsonPath((SQLjsonPath) childNode.jjtGetChild(1));
            result = evaluateValueExpression((SQLvalue_expression) childNode.jjtGetChild(0));
            result = (result == null) ? null : jsonPath.getChilds(result);
        } else if (childNode instanceof SQLjson_array_elements_text_function) {
            final JsonPath jsonPath = new JsonPath((SQLjsonPath) childNode.jjtGetChild(1));
            result = evaluateValueExpression((SQLvalue_expression) childNode.jjtGetChild(0));
            result = (result == null) ? null : jsonPath.getChildsAsText(result);
        } else if (childNode instanceof SQLarray_to_string_function) {
            result = evaluateArrayToStringFunction((SQLarray_to_string_function) childNode);
        } else if (childNode instanceof SQLposition_function) {
            result = evaluatePositionFunction((SQLposition_function) childNode);
        } else if (childNode instanceof SQLarray_function) {
            // The array literal is the node's raw text split on commas; see evaluateArrayFunction.
            result = evaluateArrayFunction(((SQLarray_function) childNode).value.toString());
        } else if (childNode instanceof SQLjson_pretty_function) {
            result = evaluateJsonPrettyFunction((SQLjson_pretty_function) childNode);
        } else if (childNode instanceof SQLjson_object_keys) {
            final JsonObject value = (JsonObject) evaluateValueExpression((SQLvalue_expression) childNode.jjtGetChild(0));
            // The keys are copied into a new list, so the returned list does not change the JSON
            // object.
            result = new ArrayList<String>(value.keySet());
        } else if (childNode instanceof SQLselect) {
            // The value stored on the select node is returned as it is, without being evaluated
            // here.
            result = childNode.jjtGetValue();
        } else if (childNode instanceof SQLadd_function) {
            result = evaluateAddFunction((SQLadd_function) childNode);
        } else if (childNode instanceof SQLtrunc_function) {
            final MacAddress address = (MacAddress) evaluateValueExpression((SQLvalue_expression) childNode.jjtGetChild(0));
            // Builds a new address from the first nine characters of the formatted address
            // followed by a fixed zero suffix.
            result = MacAddress.create(address.toFormattedString().substring(0, 9) + ":00:00:00");
        } else if (childNode instanceof SQLis_bit_set_function) {
            result = evaluateIsBitSet((SQLis_bit_set_function) childNode);
        } else if (childNode instanceof SQLhttp) {
            // Reads the object at index 1 of the source entry, so this needs a source entry.
            result = sourceEntry.getObject(1);
        } else if (childNode instanceof SQLis_not_function) {
            // The argument must evaluate to a Boolean; its negation is returned.
            result = !(boolean) evaluateValueExpression((SQLvalue_expression) childNode.jjtGetChild(0));
        } else if (childNode instanceof SQLvalue_expression) {
            result = evaluateValueExpression((SQLvalue_expression) childNode);
        } else if (childNode instanceof SQLcontains_function) {
            result = evaluateContainsFunction((SQLcontains_function) childNode);
        } else if (childNode instanceof SQLbit_set_or_function) {
            result = evaluateBitSetOrFunction((SQLbit_set_or_function) childNode);
        } else if (childNode instanceof SQLin_function) {
            result = evaluateInFunction((SQLin_function) childNode);
        } else if (childNode instanceof SQLbit_set_count_function) {
            result = evaluateBitSetCountFunction((SQLbit_set_count_function) childNode);
        } else if (childNode instanceof SQLis_null_function) {
            result = evaluateIsNullFunction((SQLis_null_function) childNode);
        } else if (childNode instanceof SQLLogical) {
            result = evaluateLogical((SQLLogical) childNode);
        } else if (childNode instanceof SQLboolean_primary) {
            result = evaluateBooleanPrimary((SQLboolean_primary) childNode);
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
        return result;
    }

    /**
     * Returns a 1-based position, with 0 when the substring is absent: position of "b" in "abc"
     * gives 2. The first child is the substring and the second is the searched string.
     */
    private int evaluatePositionFunction(final SQLposition_function positionNode) throws SQLException {
        final String subString = (String) evaluateValueExpression((SQLvalue_expression) positionNode.jjtGetChild(0));
        final String string = (String) evaluateValueExpression((SQLvalue_expression) positionNode.jjtGetChild(1));
        return string.indexOf(subString) + 1;
    }

    private String evaluateArrayToStringFunction(final SQLarray_to_string_function arrayToStringNode)
            throws SQLException {
        final List values = (List) evaluateValueExpression((SQLvalue_expression) arrayToStringNode.jjtGetChild(0));
        // The separator is the raw value of the second child node, taken without evaluation.
        final String sep = ((SimpleNode) arrayToStringNode.jjtGetChild(1)).jjtGetValue().toString();
        final StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (final Object o : values) {
                // A separator is added only once the builder already holds text, so elements whose
                // text is empty at the start add nothing. For example ["", "x"] joined with ","
                // gives "x". A null list gives "".
                if (!sb.toString().isEmpty()) {
                    sb.append(sep);
                }
                sb.append(o.toString());
            }
        }
        return sb.toString();
    }

    /**
     * StringTokenizer skips empty tokens and keeps spaces, so "a,,b" gives [a, b] and "a, b" gives
     * ["a", " b"]. Elements stay strings.
     */
    private List evaluateArrayFunction(final String stringResult) {
        final StringTokenizer tokenizer = new StringTokenizer(stringResult, ",");
        final List list = new ArrayList();
        while (tokenizer.hasMoreElements()) {
            list.add(tokenizer.nextToken());
        }
        return list;
    }

    private String evaluateToStringFunction(final SQLtoString_function toStringNode) throws SQLException {
        // The argument must be a plain column name; other expressions are not accepted here.
        final Object value = evaluateColumnName((SQLcolumn_name) toStringNode.jjtGetChild(0));
        String returnValue;
        if (value instanceof byte[]) {
            final StringBuilder ret = new StringBuilder();
            for (int i = 0; i < ((byte[]) value).length; i++) {
                if (!ret.toString().isEmpty()) {
                    ret.append(" ");
                }
                // Each byte is masked to 0..255 and padded to two lowercase hex digits, with
                // single spaces between bytes, so {0x0A, 0xFF} gives "0a ff".
                final String hex = Integer.toHexString(((byte[]) value)[i] & 0xff);
                if (hex.length() == 1) {
                    ret.append("0");
                }
                ret.append(hex);
            }
            returnValue = ret.toString();
        } else if (value instanceof String) {
            returnValue = value.toString();
        } else if (value instanceof Integer) {
            returnValue = value.toString();
        } else {
            throw new SQLFeatureNotSupportedException();
        }
        return returnValue;
    }

    /**
     * Arguments are evaluated in order and evaluation stops at the first non-null value, so later
     * arguments are never evaluated once one is found. All null gives null.
     */
    private Object evaluateCoalesceFunction(final SQLcoalesce_function coalesceNode) throws SQLException {
        for (int i = 0; i < coalesceNode.jjtGetNumChildren(); i++) {
            final Object value = evaluateBooleanPrimary((SQLboolean_primary) coalesceNode.jjtGetChild(i));
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    @SuppressWarnings("checkstyle:DiamondOperatorForVariableDefinition")
    private Object evaluateIsBitSet(final SQLis_bit_set_function childNode) throws SQLException {
        final Node subNode = childNode.jjtGetChild(0);
        byte[] data;
        // An integer literal must be in its "x" hex form here, because only that form yields a
        // byte[].
        if (subNode instanceof SQLinteger) {
            data = (byte[]) evaluateInteger((SQLinteger) subNode);
        } else {
            data = (byte[]) evaluateColumnName((SQLcolumn_name) subNode);
        }
        final Number index = (Number) evaluateValueExpression((SQLvalue_expression) childNode.jjtGetChild(1));
        // BitSet indexes are ints, so larger indexes are rejected before intValue could truncate
        // them.
        if (index.longValue() > Integer.MAX_VALUE) {
            throw new SQLFeatureNotSupportedException();
        }
        // A null column reads as every bit clear, giving false. Bit numbering follows
        // BitSetUtils.toBitSet.
        final Object result = (data == null) ? false : BitSetUtils.toBitSet(data).get(index.intValue());
        return result;
    }

    /**
     * Both arguments are evaluated before their types are checked; strings use substring search
     * and byte arrays use contains below.
     */
    private Object evaluateContainsFunction(final SQLcontains_function containsNode) throws SQLException {
        final Node childNode1 = containsNode.jjtGetChild(0);
        final Node childNode2 = containsNode.jjtGetChild(1);
        final Object value1 = evaluateValueExpression((SQLvalue_expression) childNode1);
        final Object value2 = evaluateValueExpression((SQLvalue_expression) childNode2);
        if ((value1 instanceof String) && (value2 instanceof String)) {
            return value1.toString().contains(value2.toString());
        } else if ((value1 instanceof byte[]) && (value2 instanceof byte[])) {
            return contains((byte[]) value1, (byte[]) value2);
        } else {
            throw new SQLFeatureNotSupportedException("contains operator with unsupported arguments, arg1: "
                + ((value1 == null) ? "null" : value1.getClass().getName()) + ", arg2: "
                + ((value2 == null) ? "null" : value2.getClass().getName()));
        }
    }

    /**
     * Naive subsequence search over bytes; an empty pattern matches any data. Trace data {1,1,2}
     * and pattern {1,2}: byte 0 matches, byte 1 fails, so i goes back to 0 and then steps to 1.
     * Bytes 1 and 2 then match, the loop ends, and the final check finds j == 2, so the result is
     * true.
     */
    private static boolean contains(final byte[] data, final byte[] pattern) {
        int i = 0;
        int j = 0;
        if (pattern.length == 0) {
            return true;
        }
        while (i + 1 <= data.length) {
            // A match found in the middle of the data returns here on the next pass; a match
            // ending at the last byte is caught by the final return instead.
            if (j == pattern.length) {
                return true;
            } else if (data[i] == pattern[j]) {
                j++;
                if (j > pattern.length) {
                    return false;
                }
            } else {
                // restart matching one byte after the start of the failed partial match
                i -= j;
                j = 0;
            }
            i++;
        }
        return j == pattern.length;
    }

    @SuppressWarnings("checkstyle:DiamondOperatorForVariableDefinition")
    private Object evaluateBitSetOrFunction(final SQLbit_set_or_function containsNode) throws SQLException {
        final Node subNode = containsNode.jjtGetChild(0);
        BitSet bits = new BitSet();
        if (subNode instanceof SQLvalue_expression) {
            final Object v = evaluateValueExpression((SQLvalue_expression) subNode);
            if (v instanceof String) {
                final String text = v.toString();
                // Text values lose their first three characters before the rest is parsed as an
                // octet string.
                final OctetString octetString = OctetString.create(text.substring(3));
                bits = octetString.toBitSet();
            } else if (v instanceof byte[]) {
                bits = BitSetUtils.toBitSet((byte[]) v);
            } else {
                throw new SQLFeatureNotSupportedException();
            }
            final BitSet mask = new BitSet();
            for (int i = 1; i < containsNode.jjtGetNumChildren(); i++) {
                final SQLinteger integerNode = (SQLinteger) containsNode.jjtGetChild(i);
                // Mask positions come from the integer literals' raw text, so they must be decimal
                // int literals.
                mask.set(Integer.parseInt(integerNode.jjtGetValue().toString()));
            }
            return bits.intersects(mask);
        } else {
            throw new SQLFeatureNotSupportedException();
        }
    }

    private Object evaluateInFunction(final SQLin_function inNode) throws SQLException {
        final Node subNode = inNode.jjtGetChild(0);
        if (subNode instanceof SQLvalue_expression) {
            // The value is cast to int, so it must evaluate to an Integer. Candidates are decimal
            // literals compared in order; the first match returns true, and an empty candidate
            // list gives false.
            final int value = (int) evaluateValueExpression((SQLvalue_expression) subNode);
            for (int i = 1; i < inNode.jjtGetNumChildren(); i++) {
                final SQLinteger integerNode = (SQLinteger) inNode.jjtGetChild(i);
                final int integerNum = Integer.parseInt(integerNode.jjtGetValue().toString());
                if (integerNum == value) {
                    return true;
                }
            }
            return false;
        } else {
            throw new SQLFeatureNotSupportedException();
        }
    }

    private Object evaluateBitSetCountFunction(final SQLbit_set_count_function inNode) throws SQLException {
        final Node subNode = inNode.jjtGetChild(0);
        if (subNode instanceof SQLvalue_expression) {
            final Object v = evaluateValueExpression((SQLvalue_expression) subNode);
            int bitSetCount;
            if (v instanceof String) {
                // String handling is the same as in evaluateBitSetOrFunction: the first three
                // characters are dropped and the rest is parsed as an octet string, then the set
                // bits are counted.
                bitSetCount = OctetString.create(v.toString().substring(3)).toBitSet().cardinality();
            } else if (v instanceof byte[]) {
                bitSetCount = BitSetUtils.toBitSet((byte[]) v).cardinality();
            } else {
                throw new SQLFeatureNotSupportedException();
            }
            return bitSetCount;
        } else {
            throw new SQLFeatureNotSupportedException();
        }
    }

    private Object evaluateIsNullFunction(final SQLis_null_function isNullNode) throws SQLException {
        final Node subNode = isNullNode.jjtGetChild(0);
        // Only a bare column name is accepted, so null tests on computed expressions are rejected.
        if (subNode instanceof SQLcolumn_name) {
            final Object value = evaluateColumnName((SQLcolumn_name) subNode);
            return value == null;
        } else {
            throw new SQLFeatureNotSupportedException();
        }
    }

    @SuppressWarnings("checkstyle:HideUtilityClassConstructor")
    private static Object evaluateCharString(final SQLCharString charStringNode) {
        return charStringNode.jjtGetValue();
    }

    /**
     * A cast is present when the node has a second child, and it converts the evaluated value into
     * the named type.
     */
    private Object evaluateNumericPrimary(final SQLnumeric_primary node) throws SQLException {
        Object value = evaluateValueExpressionPrimary((SQLvalue_expression_primary) node.jjtGetChild(0));
        if (node.jjtGetNumChildren() > 1) {
            final SQLcast castNode = (SQLcast) node.jjtGetChild(1);
            final SQLnewTypeVar newTypeVarNode = (SQLnewTypeVar) castNode.jjtGetChild(0);
            final String newType = newTypeVarNode.jjtGetValue().toString();
            switch (newType) {
                case "inet":
                    value = new IPv4InterfaceAddress(value.toString());
                    break;
                case "text":
                    value = value.toString();
                    break;
                case "json":
                    // Text that fails to parse as JSON becomes an Integer if it parses as an int,
                    // and otherwise stays a string, so the cast itself does not throw on non-JSON
                    // input.
                    try (final JsonReader jsonReader = Json.createReader(new StringReader(value.toString()))) {
                        value = jsonReader.read();
                    } catch (final JsonParsingException error) {
                        try {
                            value = Integer.parseInt(value.toString());
                        } catch (final NumberFormatException error2) {
                            value = value.toString();
                        }
                    }
                    break;
                case "macAddr":
                    value = new MacAddress(value.toString());
                    break;
                case "xml":
                    // An existing Document passes through unchanged; other values are parsed from
                    // their text, and parse errors are wrapped in SQLException.
                    if (!(value instanceof Document)) {
                        try {
                            value = xmlHelper.parseDocument(value.toString());
                        } catch (final hmi.dom.base.ParseException ex) {
                            throw new SQLException(ex);
                        }
                    }
                    break;
                default:
                    throw new SQLFeatureNotSupportedException(newType);
            }
            if (castNode.jjtGetNumChildren() > 0) {
                // The JSON path is the cast node's second child, after the type name, and it is
                // applied to the value already converted.
                final SQLjsonPath jsonPathNode = (SQLjsonPath) castNode.jjtGetChild(1);
                value = new JsonPath(jsonPathNode).getResult(value);
            }
        }
        return value;
    }

    private Object evaluateValueExpressionPrimary(final SQLvalue_expression_primary valueExpressionPrimaryNode)
            throws SQLException {
        final Node childNode = valueExpressionPrimaryNode.jjtGetChild(0);
        Object result;
        if (childNode instanceof SQLasn1Value) {
            result = evaluateAsn1Value((SQLasn1Value) childNode);
        } else if (childNode instanceof SQLcolumn_reference) {
            result = evaluateColumnReference((SQLcolumn_reference) childNode);
        } else {
            // This throws an unchecked exception rather than SQLException, so callers that catch
            // only SQLException do not see it.
            throw new UnsupportedOperationException(childNode.getClass().getName());
        }
        return result;
    }

    @SuppressWarnings({"checkstyle:HideUtilityClassConstructor", "checkstyle:CyclomaticComplexity"})
    static Object evaluateAsn1Value(final SQLasn1Value node) throws SQLException {
        Object result = node.jjtGetValue();
        if (result == null) {
            final SimpleNode childNode = (SimpleNode) node.jjtGetChild(0);
            if (childNode instanceof SQLinteger) {
                result = evaluateInteger((SQLinteger) childNode);
            } else if (childNode instanceof SQLCharString) {
                result = evaluateCharString((SQLCharString) childNode);
            } else if (childNode instanceof SQLtrue_para) {
                result = true;
            } else if (childNode instanceof SQLwildcard) {
                result = childNode.jjtGetValue();
            } else if (childNode instanceof SQLfalse_para) {
                result = false;
            } else if (childNode instanceof SQLnullValue) {
                result = null;
            } else if (childNode instanceof SQLbytea) {
                final String s = ((SQLbytea) childNode).jjtGetValue().toString();
                // The first three characters are skipped and the rest is read as hex pairs, so a
                // nine-character literal gives three bytes.
                final byte[] data = new byte[(s.length() - 3) / 2];
                int pos = 0;
                for (int i = 3; i < s.length(); i += 2) {
                    data[pos] = (byte) Integer.parseInt(s.substring(i, i + 2), 16);
                    pos++;
                }
                result = data;
            } else {
                throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
            }
        }
        return result;
    }

    @SuppressWarnings("checkstyle:HideUtilityClassConstructor")
    private static Object evaluateInteger(final SQLinteger integerNode) {
        // An "x" prefix marks hex bytes: "xff01" has length 5, which gives 2 bytes, 0xff then
        // 0x01, read from characters 1-2 and 3-4. Any other text is parsed as an int, so it must
        // fit int range.
        final String value = integerNode.jjtGetValue().toString();
        if (value.startsWith("x")) {
            final byte[] data = new byte[value.length() / 2];
            for (int i = 0; i < data.length; i++) {
                final byte octet =
                    (byte) Integer.parseInt(value.substring(i * 2 + 1, i * 2 + 3), 16);
                data[i] = octet < 0 ? (byte) (octet + 256) : octet;
            }
            return data;
        } else {
            return Integer.parseInt(value);
        }
    }

    /**
     * A logical expression holds either one relational comparison or one additive expression as
     * its first child.
     */
    private Object evaluateLogicalExpression(final SQLLogicalExpression node) throws SQLException {
        final Node childNode = node.jjtGetChild(0);
        Object result;
        if (childNode instanceof SQLRelational) {
            result = evaluateRelational((SQLRelational) childNode);
        } else if (childNode instanceof SQLAdditiveExpression) {
            result = evaluateAdditive((SQLAdditiveExpression) childNode);
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
        return result;
    }

    /**
     * Operators are applied strictly left to right with no AND-over-OR precedence: a OR b AND c is
     * (a OR b) AND c. Java's && and || short-circuit, so with false AND x the operand x is never
     * evaluated.
     */
    private Object evaluateLogical(final SQLLogical node) throws SQLException {
        final SQLboolean_primary leftOperand = (SQLboolean_primary) node.jjtGetChild(0);
        Boolean result = (Boolean) evaluateBooleanPrimary(leftOperand);
        for (int i = 1; i < node.jjtGetNumChildren(); i += 2) {
            final Node op = node.jjtGetChild(i);
            final SQLboolean_primary rightOperand = (SQLboolean_primary) node.jjtGetChild(i + 1);
            if (op instanceof SQLand) {
                result = result && (boolean) evaluateBooleanPrimary(rightOperand);
            } else if (op instanceof SQLor) {
                result = result || (boolean) evaluateBooleanPrimary(rightOperand);
            } else {
                throw new SQLFeatureNotSupportedException(op.getClass().getName());
            }
        }
        return result;
    }

    /**
     * A missing WHERE node matches every row. Otherwise the condition must evaluate to a Boolean.
     */
    public boolean evaluateSearchCondition(final SQLsearch_condition searchConditionNode) throws SQLException {
        if (searchConditionNode == null) {
            return true;
        }
        final Node n = searchConditionNode.jjtGetChild(0);
        if (n instanceof SQLboolean_primary) {
            return (Boolean) evaluateBooleanPrimary((SQLboolean_primary) n);
        } else if (n instanceof SQLLogicalExpression) {
            return (Boolean) evaluateLogicalExpression((SQLLogicalExpression) n);
        } else if (n instanceof SQLLogical) {
            return (Boolean) evaluateLogical((SQLLogical) n);
        } else {
            throw new SQLException(n.getClass().getName());
        }
    }

    /**
     * The three wrapper levels below each pass through to their first child only.
     */
    private Object evaluateBooleanPrimary(final SQLboolean_primary booleanPrimaryNode)
            throws SQLException {
        return evaluatePredicate((SQLpredicate) booleanPrimaryNode.jjtGetChild(0));
    }

    private Object evaluatePredicate(final SQLpredicate predicateNode) throws SQLException {
        return evaluateComparisonPredicate((SQLcomparison_predicate) predicateNode.jjtGetChild(0));
    }

    private Object evaluateComparisonPredicate(final SQLcomparison_predicate comparisonPredicateNode)
            throws SQLException {
        return evaluateValueExpression((SQLvalue_expression) comparisonPredicateNode.jjtGetChild(0));
    }

    private Object evaluateAddFunction(final SQLadd_function addNode) throws SQLException {
        final String charStringValue =
            evaluateCharString((SQLCharString) addNode.jjtGetChild(0)).toString();
        String addValue = null;
        final Node childNode = addNode.jjtGetChild(1);
        if (childNode instanceof SQLinteger) {
            addValue = evaluateInteger((SQLinteger) childNode).toString();
        } else if (childNode instanceof SQLcolumn_name) {
            addValue = evaluateColumnName((SQLcolumn_name) childNode).toString();
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
        return charStringValue + "." + addValue;
    }

    /**
     * A column name is accepted only in the form actual identifier, then regular identifier.
     */
    private Object evaluateColumnName(final SQLcolumn_name columnNameNode) throws SQLException {
        final Node childNode = columnNameNode.jjtGetChild(0);
        if (childNode instanceof SQLactual_identifier) {
            return evaluateActualIdentifier((SQLactual_identifier) childNode);
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
    }

    private Object evaluateActualIdentifier(final SQLactual_identifier actualIdentifierNode) throws SQLException {
        final Node childNode = actualIdentifierNode.jjtGetChild(0);
        if (childNode instanceof SQLregular_identifier) {
            return evaluateRegularIdentifier((SQLregular_identifier) childNode);
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
    }

    /**
     * Requires sourceEntry to be a NavigableResultSetImpl.EntryImpl. A name missing from its
     * metadata is read from outerEntry.
     */
    private Object evaluateRegularIdentifier(final SQLregular_identifier regularIdentfierNode) throws SQLException {
        final String colName = regularIdentfierNode.jjtGetValue().toString();
        final NavigableResultSetImpl.EntryImpl sourceEntryImpl = (NavigableResultSetImpl.EntryImpl) sourceEntry;
        final ResultMetaDataImpl metaData = (ResultMetaDataImpl) sourceEntryImpl.getOuter().getMetaData();
        return metaData.hasColumnName(colName) ? sourceEntry.getObject(colName) :
            outerEntry.getObject(colName);
    }

    /**
     * Unlike evaluateRegularIdentifier, this path applies the identifier's JSON path to
     * source-entry values and can read from a MIB entry.
     */
    private Object evaluateColumnReference(final SQLcolumn_reference columnReferenceNode) throws SQLException {
        final SQLcolumn_name columnNameNode = (SQLcolumn_name) columnReferenceNode.jjtGetChild(0);
        final SQLactual_identifier actualIdentifierNode = (SQLactual_identifier) columnNameNode.jjtGetChild(0);
        final SQLregular_identifier regualarIdentifierNode =
            (SQLregular_identifier) actualIdentifierNode.jjtGetChild(0);
        final JsonIdentifier jsonIdentifier = new JsonIdentifier(regualarIdentifierNode);
        Object result;
        try {
            if (sourceEntry != null) {
                final NavigableResultSetImpl.EntryImpl sourceEntryImpl = (NavigableResultSetImpl.EntryImpl) sourceEntry;
                final ResultMetaDataImpl metaData = (ResultMetaDataImpl) sourceEntryImpl.getOuter().getMetaData();
                final String name = jsonIdentifier.getName();
                // Only values from the source entry get the JSON path applied; an outer-entry
                // fallback returns the raw column value.
                if (metaData.hasColumnName(name)) {
                    result = jsonIdentifier.getResult(sourceEntry.getObject(name));
                } else {
                    if (outerEntry != null) {
                        result = outerEntry.getObject(name);
                    } else {
                        throw new SQLFeatureNotSupportedException("OuterEntry is NULL, lookup name is " + name);
                    }
                }
            } else {
                // In MIB mode, the raw entry value is converted according to the syntax of the
                // table attribute with the same name.
                result = SQLUtils.convert2SQLType(sourceMibTableEntry.getValue(jsonIdentifier.columnName),
                    sourceMibTableEntry.getMibTable().getAttribute(jsonIdentifier.columnName).getSyntax());
            }
        } catch (final IllegalArgumentException e) {
            // Any IllegalArgumentException from the lookups above is answered by reading the
            // column from outerEntry and applying the JSON path.
            result = jsonIdentifier.getResult(outerEntry.getObject(jsonIdentifier.columnName));
        }
        return result;
    }

    private Object evaluateJsonPrettyFunction(final SQLjson_pretty_function jsonPrettyNode) throws SQLException {
        final Object result = evaluateValueExpression((SQLvalue_expression) jsonPrettyNode.jjtGetChild(0));
        final StringWriter out = new StringWriter();
        // Turning on pretty printing in the factory config makes the writer output indented,
        // multi-line JSON.
        final Map<String, Boolean> config = new HashMap<String, Boolean>();
        config.put(JsonGenerator.PRETTY_PRINTING, true);
        final JsonWriterFactory writerFactory = Json.createWriterFactory(config);
        try (final JsonWriter writer = writerFactory.createWriter(out)) {
            // The value must be a JSON object or array; other values fail the cast.
            writer.write((JsonStructure) result);
        }
        return out.toString();
    }
}
