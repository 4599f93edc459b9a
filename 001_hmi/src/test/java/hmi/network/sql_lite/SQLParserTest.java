/*
 * Feeds SQL text to the generated static SQLParser and walks the resulting node trees by child
 * index to fix their shapes. The parse and condition helpers reset the single parser with ReInit
 * before each use. Both are synchronized on the class, because the parser state is static. The
 * other helpers descend the tree by index paths, by the first child of a class, and through the
 * from clause to the table list. Each test covers one family of syntax: statements, literals,
 * conditions, arithmetic, JSON paths, functions, selects, joins, unions, nested queries, table
 * sources and rejected input.
 */
package hmi.network.sql_lite;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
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
            // The constructor is called only to set up the static state, and the instance is
            // dropped. An empty stream is enough because ReInit gives each parse its own input.
            new SQLParser(InputStream.nullInputStream());
        }
    }

    /**
     * Both helpers lock the class, so a parse and a condition cannot interleave on the shared
     * parser.
     */
    static synchronized SQLStart parse(String sql) throws ParseException {
        SQLParser.ReInit(new StringReader(sql));
        // Start parses a whole script of statements separated by semicolons; each statement
        // becomes one child of the returned node.
        return SQLParser.Start();
    }

    static synchronized SQLsearch_condition condition(String sql) throws ParseException {
        SQLParser.ReInit(new StringReader(sql));
        // search_condition parses only a where-clause expression, so conditions can be checked
        // without a statement around them.
        return SQLParser.search_condition();
    }

    /** The node reached from n through the given child indexes. */
    static SimpleNode child(Node n, int... path) {
        // Each index steps one level down; an empty path returns n itself.
        for (int i : path) {
            n = n.jjtGetChild(i);
        }
        // The cast fails if the node reached is not a SimpleNode.
        return (SimpleNode) n;
    }

    /** The first direct child of the given class, as SQLUtils.getDirectChild finds it. */
    static <T> T direct(Node n, Class<T> type) {
        for (int i = 0; i < n.jjtGetNumChildren(); i++) {
            // The check uses the exact class, not instanceof, so a child of a subclass is skipped.
            if (n.jjtGetChild(i).getClass() == type) {
                return type.cast(n.jjtGetChild(i));
            }
        }
        // null when no child of that class exists; tableName uses this to tell a table that has no
        // alias.
        return null;
    }

    /** The table_primary_or_joined_table of a select, reached the way SelectStmt does. */
    static SQLtable_primary_or_joined_table fromTables(Node select) {
        // The path goes from query_expression through table_expression to from_clause, then
        // through the reference list to the joined-table node.
        SQLfrom_clause from = direct(direct(direct(select, SQLquery_expression.class), SQLtable_expression.class), SQLfrom_clause.class);
        return direct(direct(direct(from, SQLtable_reference_list.class), SQLtable_reference.class), SQLtable_primary_or_joined_table.class);
    }

    /** The name of a table_primary, with its correlation name when it has one. */
    static String tableName(Node tablePrimary) {
        SQLcorrelation_name alias = direct(tablePrimary, SQLcorrelation_name.class);
        // The name identifier lies two levels below the table_primary; for IF_MIB.ifTable with
        // alias i this gives "IF_MIB.ifTable as i".
        return identifier(child(tablePrimary, 0, 0)) + (alias == null ? "" : " as " + alias.jjtGetValue());
    }

    /** The value of a table_name or column_name, read as SQLUtils.getIdentifierString does. */
    static Object identifier(Node name) {
        // The identifier text sits two levels below a table_name or column_name node.
        return child(name, 0, 0).jjtGetValue();
    }

    /** The unary term of a value_expression without operators. */
    static SimpleNode unary(Node valueExpression) {
        // Four levels of first children lead from a value_expression to its unary term.
        return child(valueExpression, 0, 0, 0, 0);
    }

    @Test
    void statementsOfEachKind() throws ParseException {
        // One script holding five statements of different kinds; the semicolons split it into five
        // children of Start.
        SQLStart start = parse("update IF_MIB.ifTable set ifAdminStatus = 2, ifAlias = \"a\" write active (ifAlias) where ifIndex = 3;"
            + "insert into t (a, b) values (1, \"x\"), (2, \"y\") inactive;"
            + "delete from t where a = 1;"
            + "call \"sys.info\" params(a = 1, b = true);"
            + "create view v as call \"m\";");
        assertEquals(5, start.jjtGetNumChildren());

        SQLupdate update = (SQLupdate) start.jjtGetChild(0);
        // A dotted, qualified table name stays a single identifier string.
        assertEquals("IF_MIB.ifTable", identifier(assertInstanceOf(SQLtable_name.class, update.jjtGetChild(0))));
        // Each set assignment is its own child after the table name, so child 2 is the second
        // assignment, ifAlias = "a", with the column first and the value below it.
        assertEquals("ifAlias", identifier(assertInstanceOf(SQLcolumn_name.class, child(update, 2, 0))));
        // Double-quoted text is a string literal here and is stored without its quotes.
        assertEquals("a", child(update, 2, 1, 0).jjtGetValue());
        // The write active column list follows the assignments and comes before the where
        // condition.
        assertEquals("ifAlias", identifier(child(assertInstanceOf(SQLwrite_active.class, update.jjtGetChild(3)), 0, 0)));
        assertInstanceOf(SQLsearch_condition.class, update.jjtGetChild(4));

        SQLinsert insert = (SQLinsert) start.jjtGetChild(1);
        assertInstanceOf(SQLtable_name.class, insert.jjtGetChild(0));
        // The column list holds one node whose children are the two column names.
        assertEquals(2, child(assertInstanceOf(SQLinsert_column_list.class, insert.jjtGetChild(1)), 0).jjtGetNumChildren());
        // Each values row is its own child, so the two rows are children 2 and 3; the second value
        // of the second row is "y".
        assertEquals("y", child(assertInstanceOf(SQLvalueList.class, insert.jjtGetChild(3)), 1, 0).jjtGetValue());
        // The trailing inactive keyword becomes the last child of the insert.
        assertInstanceOf(SQLinactive.class, insert.jjtGetChild(4));

        SQLdelete delete = (SQLdelete) start.jjtGetChild(2);
        assertEquals("t", identifier(delete.jjtGetChild(0)));
        assertInstanceOf(SQLsearch_condition.class, delete.jjtGetChild(1));

        SQLcall call = (SQLcall) start.jjtGetChild(3);
        // The method name of a call is a string literal node with the quotes removed.
        assertEquals("sys.info", assertInstanceOf(SQLCharString.class, child(call, 0, 0)).jjtGetValue());
        // params has one child per assignment; under the second one, b = true, the value is a true
        // literal node.
        assertInstanceOf(SQLtrue_para.class, child(assertInstanceOf(SQLparams.class, call.jjtGetChild(1)), 1, 1, 0));

        SQLcreateView view = (SQLcreateView) start.jjtGetChild(4);
        // The view name is the node's value, not a child; its only child is the statement the view
        // wraps.
        assertEquals("v", view.jjtGetValue());
        assertInstanceOf(SQLcall.class, view.jjtGetChild(0));
    }

    @Test
    void literalsKeepTheirTextWithoutQuotes() throws ParseException {
        // Child 2 of the insert is the values row, after the table and the column list; each item
        // holds its literal one level further down.
        SimpleNode values = child(parse("insert into t (a) values (-3, x0aff, \"a\", 'b', E\"c\\x22d\", E\\x0aff, true, false, null, ?)"), 0, 2);
        // Integers keep their sign and hex form as text, and every quoted string form loses its
        // quotes, with the E form resolving its escape. A bare E bytea keeps its whole text, while
        // boolean, null and placeholder nodes carry no value.
        Object[][] expected = {{SQLinteger.class, "-3"}, {SQLinteger.class, "x0aff"}, {SQLCharString.class, "a"},
            {SQLCharString.class, "b"}, {SQLCharString.class, "c\"d"}, {SQLbytea.class, "E\\x0aff"},
            {SQLtrue_para.class, null}, {SQLfalse_para.class, null}, {SQLnullValue.class, null}, {SQLwildcard.class, null}};
        assertEquals(expected.length, values.jjtGetNumChildren());
        for (int i = 0; i < expected.length; i++) {
            SimpleNode literal = child(values, i, 0);
            // The node's toString becomes the failure message, so a mismatch names the node that
            // was found.
            assertEquals(expected[i][0], literal.getClass(), literal.toString());
            assertEquals(expected[i][1], literal.jjtGetValue());
        }
        // Square brackets delimit an identifier that contains a space, and the brackets are
        // dropped from the value.
        SimpleNode delimited = child(parse("delete from [my table]"), 0, 0, 0, 0);
        assertEquals("my table", assertInstanceOf(SQLdelimited_identifier.class, delimited).jjtGetValue());
    }

    @Test
    void searchConditionAlternatesOperandsAndOperators() throws ParseException {
        // and and or are not nested by precedence: the Logical node lists operands and operators
        // alternately, so three operands give five children.
        SQLsearch_condition where = condition("a = 1 and b <> 'x' or c");
        SQLLogical logical = assertInstanceOf(SQLLogical.class, where.jjtGetChild(0));
        assertEquals(5, logical.jjtGetNumChildren());
        assertInstanceOf(SQLand.class, logical.jjtGetChild(1));
        assertInstanceOf(SQLor.class, logical.jjtGetChild(3));
        // Six levels separate an operand of the Logical from its relational node.
        SQLRelational relational = assertInstanceOf(SQLRelational.class, child(logical, 2, 0, 0, 0, 0, 0));
        assertEquals("<>", relational.jjtGetValue());
        // Eight more levels lead from the relational node to the identifier of its left operand.
        assertEquals("b", child(relational, 0, 0, 0, 0, 0, 0, 0, 0).jjtGetValue());

        for (String op : new String[] {"=", "<>", "<", ">", "<=", ">=", "@>", "<@"}) {
            // Every comparison operator, including the containment operators @> and <@, is stored
            // as the value of the relational node.
            assertEquals(op, child(condition("a " + op + " b"), 0, 0, 0, 0, 0, 0).jjtGetValue());
        }
        // Column parses a name followed by a stray ")": the condition ends before it.
        SQLsearch_condition notNull = condition("a <> NULL)");
        // Because the parenthesis is left over, the top child is a boolean_primary rather than a
        // Logical.
        assertInstanceOf(SQLboolean_primary.class, notNull.jjtGetChild(0));
        // The NULL right operand hangs at child 1 of the level six steps down.
        assertInstanceOf(SQLnullValue.class, child(notNull, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0));
    }

    @Test
    void arithmeticKeepsOperatorsBetweenOperands() throws ParseException {
        // The additive level lists multiplicative terms with plus or minus nodes between them,
        // left to right without nesting: 1 + 2*3 - 4%2/1 gives term, plus, term, minus, term.
        SimpleNode additive = child(condition("1 + 2 * 3 - 4 % 2 / 1"), 0, 0, 0, 0, 0, 0);
        Class<?>[] terms = {SQLMultiplicativeExpression.class, SQLplus.class, SQLMultiplicativeExpression.class,
            SQLminus.class, SQLMultiplicativeExpression.class};
        for (int i = 0; i < terms.length; i++) {
            assertEquals(terms[i], additive.jjtGetChild(i).getClass());
        }
        // Inside a term the operators also sit between operands: in 2 * 3 the asterisk is child 1,
        // and in 4 % 2 / 1 modulo is child 1 and divide child 3.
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
        // Thirteen levels below the condition lies the regular_identifier that carries the whole
        // path chain.
        SimpleNode identifier = child(condition("t.info->'a'->1 #>> '{b,c}'"), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // JsonIdentifier splits the node into the column name and the steps of the path.
        JsonIdentifier json = new JsonIdentifier((SQLregular_identifier) identifier);
        assertEquals("t.info", json.getName());
        // Traced: key a gives the array, index 1 its second element, then #>> follows b and c to 7
        // and returns it as text.
        assertEquals("7", json.getResult(Json.createReader(new StringReader("{\"a\":[0,{\"b\":{\"c\":7}}]}")).readObject()));

        // The cast is child 1 at its operand's level and holds the new type first and then the
        // json path.
        SQLcast cast = (SQLcast) child(condition("x::json->'k'"), 0, 0, 0, 0, 0, 0, 0, 0, 1);
        assertEquals("json", assertInstanceOf(SQLnewTypeVar.class, cast.jjtGetChild(0)).jjtGetValue());
        // The key k, without quotes, is child 1 of the jsonPath node.
        assertEquals("k", child(assertInstanceOf(SQLjsonPath.class, cast.jjtGetChild(1)), 1).jjtGetValue());
        // A cast without a path still has a second child, and that child has no children.
        assertEquals(0, child(condition("x::text"), 0, 0, 0, 0, 0, 0, 0, 0, 1, 1).jjtGetNumChildren());
    }

    @Test
    void functionsHaveTheArgumentsTheirCallersRead() throws ParseException {
        // Each row gives the condition text, the expected function node class, then the class of
        // each argument child in order. Some arguments stay whole value expressions, while others
        // become column, literal or boolean_primary nodes.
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
            // Four levels lead to the value_expression, then unary descends four more to the
            // function node.
            SimpleNode function = unary(child(condition((String) c[0]), 0, 0, 0, 0));
            assertEquals(c[1], function.getClass(), (String) c[0]);
            // The argument count is checked too, so an empty jsonPath child, as in the
            // json_array_elements_text row, must be listed.
            assertEquals(c.length - 2, function.jjtGetNumChildren(), (String) c[0]);
            for (int i = 2; i < c.length; i++) {
                assertEquals(c[i], function.jjtGetChild(i - 2).getClass(), (String) c[0]);
            }
        }
        // The separator literal is stored without its quotes.
        assertEquals(";", child(condition("array_to_string(x, \";\")"), 0, 0, 0, 0, 0, 0, 0, 0, 1).jjtGetValue());
        // An array constructor keeps its elements as one comma-joined value.
        assertEquals("a,b", unary(child(condition("array[a,b]"), 0, 0, 0, 0)).jjtGetValue());

        // count(*) carries the asterisk that makes its column a star request; count(a) its column
        SimpleNode count = child(condition("count(*)"), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        assertInstanceOf(SQLasterisk.class, assertInstanceOf(SQLaggregatorCount.class, count).jjtGetChild(0));
        SimpleNode stringAgg = child(condition("stringAgg(a, \", \")"), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // stringAgg holds the column as an identifier and the separator as its own node carrying
        // the text.
        assertEquals("a", assertInstanceOf(SQLregular_identifier.class, stringAgg.jjtGetChild(0)).jjtGetValue());
        assertEquals(", ", assertInstanceOf(SQLsep.class, stringAgg.jjtGetChild(1)).jjtGetValue());
    }

    @Test
    void selectsTheCodeBuilds() throws ParseException {
        // ViewBasedAccessControl.getTables and SQLUtils.queryToMibTables: star selects separated by ";"
        SQLStart vacm = parse("select * from SNMP_VIEW_BASED_ACM_MIB.vacmContextEntry;"
            + "select * from SNMP_VIEW_BASED_ACM_MIB.vacmSecurityToGroupEntry;"
            + "select * from SNMP_VIEW_BASED_ACM_MIB.vacmAccessEntry;"
            + "select * from SNMP_VIEW_BASED_ACM_MIB.vacmViewTreeFamilyEntry");
        // Four star selects give four children of Start.
        assertEquals(4, vacm.jjtGetNumChildren());
        SQLselect first = assertInstanceOf(SQLselect.class, vacm.jjtGetChild(0));
        // The star sits three levels below the select.
        assertInstanceOf(SQLasterisk.class, child(first, 0, 0, 0));
        assertEquals("SNMP_VIEW_BASED_ACM_MIB.vacmContextEntry", tableName(fromTables(first).jjtGetChild(0)));
        assertEquals("SNMP_VIEW_BASED_ACM_MIB.vacmViewTreeFamilyEntry", tableName(fromTables(vacm.jjtGetChild(3)).jjtGetChild(0)));

        // MibStatement.isValid and the providers' "select a,b from t"
        SQLselect select = (SQLselect) parse("select sysName,sysLocation from SNMPv2_MIB.system").jjtGetChild(0);
        // Two levels below the select is the list with one child per column.
        SQLselect_list columns = assertInstanceOf(SQLselect_list.class, child(select, 0, 0));
        assertEquals(2, columns.jjtGetNumChildren());
        SQLderived_column column = assertInstanceOf(SQLderived_column.class, child(columns, 1, 0));
        // Each derived column reaches its identifier thirteen levels further down.
        assertEquals("sysLocation", child(column, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0).jjtGetValue());
        assertEquals("SNMPv2_MIB.system", tableName(fromTables(select).jjtGetChild(0)));
        // a select without FROM is a local query: its query_expression has one child
        assertEquals(1, child(parse("select 1 + 2 as three"), 0, 0).jjtGetNumChildren());
    }

    @Test
    void joinsKeepTheirTableFirstAndTheirConditionBelow() throws ParseException {
        // One table followed by five joins of different forms, then where and order by clauses.
        SQLselect select = (SQLselect) parse("select i.ifIndex as idx from IF_MIB.ifTable as i natural join t2"
            + " left join t3 x on i.a = x.b inner join t4 full join t5 full outer join t6"
            + " where i.a <> 1 order by idx desc, ifIndex").jjtGetChild(0);
        SQLtable_primary_or_joined_table tables = fromTables(select);
        assertEquals("IF_MIB.ifTable as i", tableName(assertInstanceOf(SQLtable_primary.class, tables.jjtGetChild(0))));
        // The first table and each join are siblings, so one table and five joins give six
        // children; joins are not nested inside each other.
        assertEquals(6, tables.jjtGetNumChildren());
        // A natural join is an unqualified_join whose first child is the table it joins.
        assertEquals("t2", tableName(child(assertInstanceOf(SQLunqualified_join.class, child(tables, 1, 0)), 0)));

        SQLqualified_join left = assertInstanceOf(SQLqualified_join.class, child(tables, 2, 0));
        assertEquals("t3 as x", tableName(left.jjtGetChild(0)));
        // The join type word is the value of a join_type child.
        assertEquals("left", direct(left, SQLjoin_type.class).jjtGetValue());
        SQLjoin_condition on = direct(direct(left, SQLjoin_specification.class), SQLjoin_condition.class);
        // The on condition is an ordinary search condition, and its relational value here is =.
        assertEquals("=", child(direct(on, SQLsearch_condition.class), 0, 0, 0, 0, 0, 0).jjtGetValue());

        assertEquals("inner", direct(child(tables, 3, 0), SQLjoin_type.class).jjtGetValue());
        // full and full outer differ: the first is a qualified join of type full, the second a
        // node of its own kind.
        assertEquals("full", direct(child(tables, 4, 0), SQLjoin_type.class).jjtGetValue());
        assertEquals("t6", tableName(child(assertInstanceOf(SQLfullOuterJoin.class, child(tables, 5, 0)), 0)));

        // The where clause is a child of the table_expression, not of the select.
        SQLwhere_clause where = direct(child(select, 0, 1), SQLwhere_clause.class);
        assertInstanceOf(SQLsearch_condition.class, where.jjtGetChild(0));
        // order by hangs directly from the select.
        SQLsort_specification_list sort = (SQLsort_specification_list) child(direct(select, SQLorder_by_clause.class), 0);
        assertEquals("idx", identifier(child(sort, 0, 0, 0)));
        // desc is the value of an ordering node; an item without a direction has only its name
        // child, which the count of 1 shows.
        assertEquals("desc", direct(sort.jjtGetChild(0), SQLordering_specification.class).jjtGetValue());
        assertEquals(1, sort.jjtGetChild(1).jjtGetNumChildren());
    }

    @Test
    void unionsAndOrderByAreChildrenOfTheOuterSelect() throws ParseException {
        // Two unions and an order by give four children: the first query, one union node for each
        // union, and the order by.
        SQLselect select = (SQLselect) parse("select a from t union all select a from u union select b from v order by a asc").jjtGetChild(0);
        assertEquals(4, select.jjtGetNumChildren());
        SQLunionTable all = assertInstanceOf(SQLunionTable.class, select.jjtGetChild(1));
        assertEquals("all", all.jjtGetValue());
        assertEquals("u", tableName(fromTables(assertInstanceOf(SQLselect.class, all.jjtGetChild(0))).jjtGetChild(0)));
        // The select inside a union has only its query_expression, because the order by stays with
        // the outer select.
        assertEquals(1, all.jjtGetChild(0).jjtGetNumChildren());
        // A plain union carries no value, unlike union all.
        assertEquals(null, child(select, 2).jjtGetValue());
        // The sort direction is child 1 of the sort item, after the column.
        assertEquals("asc", child(assertInstanceOf(SQLorder_by_clause.class, select.jjtGetChild(3)), 0, 0, 1).jjtGetValue());
    }

    @Test
    void httpInADerivedTableLeadsUpToItsSelect() throws ParseException {
        // A derived table with an alias whose inner select reads from an httpget source.
        SQLselect outer = (SQLselect) parse("select j->>'name' from (select content::json as j from httpget(\"http://h/x\")) as r").jjtGetChild(0);
        SQLderived_table derived = assertInstanceOf(SQLderived_table.class, fromTables(outer).jjtGetChild(0));
        // The alias of a derived table is its direct correlation_name child.
        assertEquals("r", direct(derived, SQLcorrelation_name.class).jjtGetValue());
        // fromTables also works on the derived table, because its child 0 is the inner select.
        SQLhttp http = (SQLhttp) child(fromTables(derived.jjtGetChild(0)), 0, 0, 0);
        assertEquals("http://h/x", assertInstanceOf(SQLurl.class, http.jjtGetChild(0)).jjtGetValue());
        // the walk of SQLDataProviderAdapter.getInnerSelect
        Node n = http.parent;
        for (Class<?> c : new Class<?>[] {SQLtable_or_query_name.class, SQLtable_primary.class, SQLtable_primary_or_joined_table.class,
            SQLtable_reference.class, SQLtable_reference_list.class, SQLfrom_clause.class, SQLtable_expression.class,
            SQLquery_expression.class, SQLselect.class, SQLderived_table.class}) {
            assertInstanceOf(c, n);
            n = n.jjtGetParent();
        }
        // a subquery in a column or a condition is a select node in the expression
        SimpleNode columns = child(parse("select (select count(*) from u) as c from t where a = (select b from u)"), 0, 0, 0);
        // A subquery in the select list appears ten levels below its column.
        assertInstanceOf(SQLselect.class, child(columns, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        // create view accepts a select as well as the call shown earlier.
        assertInstanceOf(SQLcreateView.class, parse("create view v as select a from t").jjtGetChild(0));
    }

    @Test
    void tableSourcesHoldWhatTheProvidersRead() throws ParseException {
        SimpleNode post = child(fromTables(child(parse("select * from httppost(\"http://h/x\", \"{}\")"), 0)), 0, 0, 0);
        // httppost keeps its URL and body as its first and second children.
        assertEquals("{}", assertInstanceOf(SQLCharString.class, assertInstanceOf(SQLhttppost.class, post).jjtGetChild(1)).jjtGetValue());

        SimpleNode command = child(fromTables(child(parse("select * from commandline(\"ls\", \"-l\") back(\"exit\")"), 0)), 0, 0, 0);
        // commandline has three children: the command, its argument and the back list.
        assertEquals(3, assertInstanceOf(SQLcommandline.class, command).jjtGetNumChildren());
        // Values in the back list are kept without quotes.
        assertEquals("exit", child(assertInstanceOf(SQLbackList.class, command.jjtGetChild(2)), 0).jjtGetValue());

        // The lateral cross join is the second child of the table list.
        SimpleNode lateral = child(fromTables(child(parse("select * from t cross join lateral json_to_recordset(t.j) as r(a int, b text)"), 0)), 1, 0);
        assertInstanceOf(SQLjson_to_recordset_function.class, assertInstanceOf(SQLcross_join_lateral.class, lateral).jjtGetChild(0));
        SQLrecord_structure record = assertInstanceOf(SQLrecord_structure.class, lateral.jjtGetChild(1));
        // The record alias is the structure's value, and each column definition is a name and type
        // pair.
        assertEquals("r", record.jjtGetValue());
        // Column 1, b text, is stored as a two-string array.
        assertArrayEquals(new String[] {"b", "text"}, (String[]) child(record, 1).jjtGetValue());

        SimpleNode xml = child(fromTables(child(parse("select * from xmltable('/rows/row' passing x columns id int path '@id', \"n\" text)"), 0)), 0, 0, 0);
        // The row path string lies under the first child.
        assertEquals("/rows/row", child(assertInstanceOf(SQLxmldata.class, xml), 0, 0).jjtGetValue());
        SQLxml_columns xmlColumns = (SQLxml_columns) xml.jjtGetChild(2);
        // The value of an xml column is its type, its name is its first child and its path, when
        // there is one, is its second.
        assertEquals("int", child(xmlColumns, 0).jjtGetValue());
        assertEquals("id", child(xmlColumns, 0, 0).jjtGetValue());
        assertEquals("@id", child(assertInstanceOf(SQLxml_column_path.class, child(xmlColumns, 0, 1)), 0).jjtGetValue());
        // A quoted column name stays a string literal node.
        assertEquals("n", assertInstanceOf(SQLCharString.class, child(xmlColumns, 1, 0, 0)).jjtGetValue());

        // The pivot is found beside the from clause, and its second argument is kept as a
        // pivotTable value without quotes.
        SQLpivot pivot = direct(child(parse("select * from t pivot('select a from u', \"select b from v\")"), 0, 0, 1, 0), SQLpivot.class);
        assertEquals("select b from v", assertInstanceOf(SQLpivotTable.class, pivot.jjtGetChild(1)).jjtGetValue());

        for (Class<?> source : new Class<?>[] {SQLjson_each.class, SQLjson_typeof.class, SQLjson_to_record_function.class,
            SQLjson_to_recordset_function.class, SQLtextarea_to_recordset_function.class}) {
            // Derives the SQL function name from the node class by dropping the first three
            // characters and any _function suffix, so SQLjson_to_recordset_function gives
            // json_to_recordset.
            String name = source.getSimpleName().substring(3).replace("_function", "");
            SimpleNode function = child(fromTables(child(parse("select * from " + name + "(\"{}\")"), 0)), 0, 0, 0);
            assertInstanceOf(source, function);
            // Each of these sources takes its argument as a value expression.
            assertInstanceOf(SQLvalue_expression.class, function.jjtGetChild(0));
        }
    }

    @Test
    void invalidInputIsRejected() {
        // An incomplete set clause fails in the parser with ParseException.
        assertThrows(ParseException.class, () -> parse("update t set"));
        assertThrows(ParseException.class, () -> parse("delete from t )"));
        // A character that matches no token fails earlier, in the token manager, with
        // TokenMgrError, which is an Error and not a ParseException.
        assertThrows(TokenMgrError.class, () -> parse("delete from $"));
    }
}
