package hmi.network.sql_lite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.io.StringReader;

import javax.json.Json;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Parses statements and conditions with the static SQLParser the way SQLTransformer does, and checks
 * the tree shapes and node values that the statement classes and Expression read.
 */
class SQLParserTest {

    @BeforeAll
    static void createParser() {
        // The parser is static: it is created once per JVM and then reused through ReInit.
        if (SQLParserTokenManager.input_stream == null) {
            new SQLParser(InputStream.nullInputStream());
        }
    }

    static synchronized SQLStart parse(String sql) throws ParseException {
        SQLParser.ReInit(new StringReader(sql));
        return SQLParser.Start();
    }

    static synchronized SQLsearch_condition condition(String sql) throws ParseException {
        SQLParser.ReInit(new StringReader(sql));
        return SQLParser.search_condition();
    }

    /** The node reached from n through the given child indexes. */
    static SimpleNode child(Node n, int... path) {
        for (int i : path) {
            n = n.jjtGetChild(i);
        }
        return (SimpleNode) n;
    }

    /** The value of a table_name or column_name, read as SQLUtils.getIdentifierString does. */
    static Object identifier(Node name) {
        return child(name, 0, 0).jjtGetValue();
    }

    /** The unary term of a value_expression without operators. */
    static SimpleNode unary(Node valueExpression) {
        return child(valueExpression, 0, 0, 0, 0);
    }

    @Test
    void statementsOfEachKind() throws ParseException {
        SQLStart start = parse("update IF_MIB.ifTable set ifAdminStatus = 2, ifAlias = \"a\" write active (ifAlias) where ifIndex = 3;"
            + "insert into t (a, b) values (1, \"x\"), (2, \"y\") inactive;"
            + "delete from t where a = 1;"
            + "call \"sys.info\" params(a = 1, b = true);"
            + "create view v as call \"m\";");
        assertEquals(5, start.jjtGetNumChildren());

        SQLupdate update = (SQLupdate) start.jjtGetChild(0);
        assertEquals("IF_MIB.ifTable", identifier(assertInstanceOf(SQLtable_name.class, update.jjtGetChild(0))));
        assertEquals("ifAlias", identifier(assertInstanceOf(SQLcolumn_name.class, child(update, 2, 0))));
        assertEquals("a", child(update, 2, 1, 0).jjtGetValue());
        assertEquals("ifAlias", identifier(child(assertInstanceOf(SQLwrite_active.class, update.jjtGetChild(3)), 0, 0)));
        assertInstanceOf(SQLsearch_condition.class, update.jjtGetChild(4));

        SQLinsert insert = (SQLinsert) start.jjtGetChild(1);
        assertInstanceOf(SQLtable_name.class, insert.jjtGetChild(0));
        assertEquals(2, child(assertInstanceOf(SQLinsert_column_list.class, insert.jjtGetChild(1)), 0).jjtGetNumChildren());
        assertEquals("y", child(assertInstanceOf(SQLvalueList.class, insert.jjtGetChild(3)), 1, 0).jjtGetValue());
        assertInstanceOf(SQLinactive.class, insert.jjtGetChild(4));

        SQLdelete delete = (SQLdelete) start.jjtGetChild(2);
        assertEquals("t", identifier(delete.jjtGetChild(0)));
        assertInstanceOf(SQLsearch_condition.class, delete.jjtGetChild(1));

        SQLcall call = (SQLcall) start.jjtGetChild(3);
        assertEquals("sys.info", assertInstanceOf(SQLCharString.class, child(call, 0, 0)).jjtGetValue());
        assertInstanceOf(SQLtrue_para.class, child(assertInstanceOf(SQLparams.class, call.jjtGetChild(1)), 1, 1, 0));

        SQLcreateView view = (SQLcreateView) start.jjtGetChild(4);
        assertEquals("v", view.jjtGetValue());
        assertInstanceOf(SQLcall.class, view.jjtGetChild(0));
    }

    @Test
    void literalsKeepTheirTextWithoutQuotes() throws ParseException {
        SimpleNode values = child(parse("insert into t (a) values (-3, x0aff, \"a\", 'b', E\"c\\x22d\", E\\x0aff, true, false, null, ?)"), 0, 2);
        Object[][] expected = {{SQLinteger.class, "-3"}, {SQLinteger.class, "x0aff"}, {SQLCharString.class, "a"},
            {SQLCharString.class, "b"}, {SQLCharString.class, "c\\x22d"}, {SQLbytea.class, "E\\x0aff"},
            {SQLtrue_para.class, null}, {SQLfalse_para.class, null}, {SQLnullValue.class, null}, {SQLwildcard.class, null}};
        assertEquals(expected.length, values.jjtGetNumChildren());
        for (int i = 0; i < expected.length; i++) {
            SimpleNode literal = child(values, i, 0);
            assertEquals(expected[i][0], literal.getClass(), literal.toString());
            assertEquals(expected[i][1], literal.jjtGetValue());
        }
        SimpleNode delimited = child(parse("delete from [my table]"), 0, 0, 0, 0);
        assertEquals("my table", assertInstanceOf(SQLdelimited_identifier.class, delimited).jjtGetValue());
    }

    @Test
    void searchConditionAlternatesOperandsAndOperators() throws ParseException {
        SQLsearch_condition where = condition("a = 1 and b <> 'x' or c");
        SQLLogical logical = assertInstanceOf(SQLLogical.class, where.jjtGetChild(0));
        assertEquals(5, logical.jjtGetNumChildren());
        assertInstanceOf(SQLand.class, logical.jjtGetChild(1));
        assertInstanceOf(SQLor.class, logical.jjtGetChild(3));
        SQLRelational relational = assertInstanceOf(SQLRelational.class, child(logical, 2, 0, 0, 0, 0, 0));
        assertEquals("<>", relational.jjtGetValue());
        assertEquals("b", child(relational, 0, 0, 0, 0, 0, 0, 0, 0).jjtGetValue());

        for (String op : new String[] {"=", "<>", "<", ">", "<=", ">=", "@>", "<@"}) {
            assertEquals(op, child(condition("a " + op + " b"), 0, 0, 0, 0, 0, 0).jjtGetValue());
        }
        // Column parses a name followed by a stray ")": the condition ends before it.
        SQLsearch_condition notNull = condition("a <> NULL)");
        assertInstanceOf(SQLboolean_primary.class, notNull.jjtGetChild(0));
        assertInstanceOf(SQLnullValue.class, child(notNull, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0));
    }

    @Test
    void arithmeticKeepsOperatorsBetweenOperands() throws ParseException {
        SimpleNode additive = child(condition("1 + 2 * 3 - 4 % 2 / 1"), 0, 0, 0, 0, 0, 0);
        Class<?>[] terms = {SQLMultiplicativeExpression.class, SQLplus.class, SQLMultiplicativeExpression.class,
            SQLminus.class, SQLMultiplicativeExpression.class};
        for (int i = 0; i < terms.length; i++) {
            assertEquals(terms[i], additive.jjtGetChild(i).getClass());
        }
        assertInstanceOf(SQLasterisk.class, child(additive, 2, 1));
        assertInstanceOf(SQLmodulo.class, child(additive, 4, 1));
        assertInstanceOf(SQLdivide.class, child(additive, 4, 3));
        // a single operand still gets both expression nodes
        assertInstanceOf(SQLnumeric_primary.class, child(condition("a"), 0, 0, 0, 0, 0, 0, 0, 0));
        // parentheses give a boolean_primary, or a Logical when they hold and/or
        assertInstanceOf(SQLboolean_primary.class, child(condition("(a + 1) * 2"), 0, 0, 0, 0, 0, 0, 0, 0));
        assertInstanceOf(SQLLogical.class, child(condition("(a = 1 or b)"), 0, 0, 0, 0, 0, 0, 0, 0));
    }

    @Test
    void jsonPathOfAColumnIsEvaluatedByJsonIdentifier() throws Exception {
        SimpleNode identifier = child(condition("t.info->'a'->1 #>> '{b,c}'"), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        JsonIdentifier json = new JsonIdentifier((SQLregular_identifier) identifier);
        assertEquals("t.info", json.getName());
        assertEquals("7", json.getResult(Json.createReader(new StringReader("{\"a\":[0,{\"b\":{\"c\":7}}]}")).readObject()));

        SQLcast cast = (SQLcast) child(condition("x::json->'k'"), 0, 0, 0, 0, 0, 0, 0, 0, 1);
        assertEquals("json", assertInstanceOf(SQLnewTypeVar.class, cast.jjtGetChild(0)).jjtGetValue());
        assertEquals("k", child(assertInstanceOf(SQLjsonPath.class, cast.jjtGetChild(1)), 1).jjtGetValue());
        assertEquals(0, child(condition("x::text"), 0, 0, 0, 0, 0, 0, 0, 0, 1, 1).jjtGetNumChildren());
    }

    @Test
    void functionsHaveTheArgumentsTheirCallersRead() throws ParseException {
        Object[][] cases = {
            {"toString(a)", SQLtoString_function.class, SQLcolumn_name.class},
            {"coalesce(a, 1)", SQLcoalesce_function.class, SQLboolean_primary.class, SQLboolean_primary.class},
            {"trunc(m)", SQLtrunc_function.class, SQLvalue_expression.class},
            {"addInteger(\"ip\", 3)", SQLadd_function.class, SQLCharString.class, SQLinteger.class},
            {"contains(a, \"b\")", SQLcontains_function.class, SQLvalue_expression.class, SQLvalue_expression.class},
            {"isBitSet(x0a, 3)", SQLis_bit_set_function.class, SQLinteger.class, SQLvalue_expression.class},
            {"bitSetOr(f, 1, 2)", SQLbit_set_or_function.class, SQLvalue_expression.class, SQLinteger.class, SQLinteger.class},
            {"in(a, 1, 2)", SQLin_function.class, SQLvalue_expression.class, SQLinteger.class, SQLinteger.class},
            {"bitSetCount(f)", SQLbit_set_count_function.class, SQLvalue_expression.class},
            {"isNull(a)", SQLis_null_function.class, SQLcolumn_name.class},
            {"not(a)", SQLis_not_function.class, SQLvalue_expression.class},
            {"json_object_keys(j)", SQLjson_object_keys.class, SQLvalue_expression.class},
            {"json_array_length(j)", SQLjson_array_length_function.class, SQLvalue_expression.class},
            {"json_pretty(j)", SQLjson_pretty_function.class, SQLvalue_expression.class},
            {"array_to_string(x, \";\")", SQLarray_to_string_function.class, SQLvalue_expression.class, SQLCharString.class},
            {"position(\"b\" in s)", SQLposition_function.class, SQLvalue_expression.class, SQLvalue_expression.class},
            {"json_array_elements(j)->'a'", SQLjson_array_elements_function.class, SQLvalue_expression.class, SQLjsonPath.class},
            {"json_array_elements_text(j)", SQLjson_array_elements_text_function.class, SQLvalue_expression.class, SQLjsonPath.class},
        };
        for (Object[] c : cases) {
            SimpleNode function = unary(child(condition((String) c[0]), 0, 0, 0, 0));
            assertEquals(c[1], function.getClass(), (String) c[0]);
            assertEquals(c.length - 2, function.jjtGetNumChildren(), (String) c[0]);
            for (int i = 2; i < c.length; i++) {
                assertEquals(c[i], function.jjtGetChild(i - 2).getClass(), (String) c[0]);
            }
        }
        assertEquals(";", child(condition("array_to_string(x, \";\")"), 0, 0, 0, 0, 0, 0, 0, 0, 1).jjtGetValue());
        assertEquals("a,b", unary(child(condition("array[a,b]"), 0, 0, 0, 0)).jjtGetValue());

        // count(*) carries the asterisk that makes its column a star request; count(a) its column
        SimpleNode count = child(condition("count(*)"), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        assertInstanceOf(SQLasterisk.class, assertInstanceOf(SQLaggregatorCount.class, count).jjtGetChild(0));
        SimpleNode stringAgg = child(condition("stringAgg(a, \", \")"), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        assertEquals("a", assertInstanceOf(SQLregular_identifier.class, stringAgg.jjtGetChild(0)).jjtGetValue());
        assertEquals(", ", assertInstanceOf(SQLsep.class, stringAgg.jjtGetChild(1)).jjtGetValue());
    }

    @Test
    void invalidInputIsRejected() {
        assertThrows(ParseException.class, () -> parse("update t set"));
        assertThrows(ParseException.class, () -> parse("delete from t )"));
        assertThrows(TokenMgrError.class, () -> parse("delete from $"));
    }
}
