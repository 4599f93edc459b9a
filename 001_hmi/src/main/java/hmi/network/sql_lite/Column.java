/*
 * Models one item of a SELECT list: it wraps the item's parse node and derives from it the
 * column's names, MIB-based attributes, SQL type and value. Two separate recursive walks descend
 * the same parse tree. The walk that takes a List of Variable collects every referenced identifier
 * into variableList. The walk that takes a Mib returns a TypeResult holding a java.sql.Types code.
 * getVariableList fills the list on first use, and the naming, attribute and syntax methods read
 * it through that call; initType must run with a Mib before syntax and writability appear, and
 * aggregate columns are computed separately by computeAggregationResult.
 */
package hmi.network.sql_lite;

import hmi.dom.base.XmlDocHelper;
import hmi.network.mib.Mib;
import hmi.network.mib.ObjectName;
import hmi.network.mib.ObjectType;
import hmi.network.mib.Syntax;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Mutable state is the alias, the variable list filled on first use, and the type; the parse node
 * and the helper are fixed at construction.
 */
final class Column {

    /**
     * An empty string means no alias: isAliasSet and getIdentifier2 test for emptiness, and
     * setAlias accepts an empty string, which clears the alias again.
     */
    private String alias = "";
    /**
     * Parse node of the select-list item. Both walks start at its first child, which must be a
     * boolean primary or a logical node, otherwise they throw SQLFeatureNotSupportedException.
     */
    final SQLderived_column node;

    /**
     * initSyntax fills variableList through getVariableList as a side effect, so after this call
     * isPartOfTable and isWritable, which read the field directly, see the variables.
     */
    void initType(Mib mib) throws SQLException {
        initSyntax(mib);
        initSQLType(mib);
    }

    private void initSyntax(Mib mib) throws SQLException {
        // Only variables given a namespace through setNamespace are resolved; the others keep a
        // null syntax and writable false, so getSyntax and getAttributeList report no syntax for
        // them.
        for(Variable var: getVariableList()) {
            if(null != var.namespace) {
                // Resolution uses the bare variable name plus its namespace; a table prefix that
                // was split off into the variable plays no part in the lookup.
                ObjectType ot = mib.resolveObjectType(new ObjectName(var.getName(), var.namespace));
                var.syntax = ot.getSyntax();
                var.writable = ot.isWriteable();
            }
        }
    }

    private void initSQLType(Mib mib) throws SQLException {
        // Only the first child of the derived column decides the type, with the same two accepted
        // node kinds as the dispatch in getVariableList.
        Node childNode = node.jjtGetChild(0);
        TypeResult r;
        if (childNode instanceof SQLboolean_primary) {
            r = evaluateBooleanPrimary(mib, (SQLboolean_primary) childNode);
        } else if (childNode instanceof SQLLogical) {
            r = evaluateLogical(mib, (SQLLogical) childNode);
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
        // A null result means the tree yielded no type, for example a leading plus node or a
        // coalesce call. A type preset through setType is then kept, and only a column with no
        // type at all falls back to OTHER. Example: a column set to "text" whose expression is a
        // coalesce call stays VARCHAR.
        if (r != null) {
            type = r.type;
        } else if (type == null) {
            type = Types.OTHER;
        }
    }
    /**
     * Handed unchanged to each Expression that getValue builds.
     */
    private final XmlDocHelper xmlHelper;
    /**
     * Filled by getVariableList and reused afterwards. The collecting walk appends children from
     * first to last, so index 0 holds the first identifier found.
     */
    private final List<Variable> variableList = new ArrayList<>();
    /**
     * Identifier reported for a column that has no alias and no variables.
     */
    static final String UNNAMED_COLUMN = "?column?";
    /**
     * Default aliases that computeAggregationResult gives to an unaliased COUNT column or
     * string-aggregation column.
     */
    private static final String COL_AGGREATION_COUNT_NAME = "COUNT";
    private static final String COL_AGGREATION_STRING_NAME = "AGGREGATION";
    /**
     * A java.sql.Types code that stays null until initType or setType assigns it.
     */
    private Integer type;

    Integer getType() {
        return type;
    }

    /**
     * Maps a declared type name case-insensitively: "INT" or "int" gives INTEGER, "Text" gives
     * VARCHAR, and any other name throws SQLFeatureNotSupportedException. A null name fails in
     * toLowerCase with NullPointerException.
     */
    void setType(String type) throws SQLException {
        switch (type.toLowerCase()) {
            case "int":
                setType(Types.INTEGER);
                break;
            case "text":
                setType(Types.VARCHAR);
                break;
            default:
                throw new SQLFeatureNotSupportedException(type);
        }
    }

    /**
     * Only a column built from exactly one variable has a syntax. An expression over two
     * identifiers, such as a sum of two columns, or over none yields null. The result is also null
     * until initSyntax has resolved that variable.
     */
    Syntax getSyntax() throws SQLException {
        return 1 == getVariableList().size() ? getVariableList().get(0).syntax : null;
    }

    /**
     * One identifier referenced by the column expression, with its table prefix split off;
     * initSyntax fills in its MIB syntax and writability later.
     */
    static class Variable {

        private final String name;
        private String tableName;
        private Syntax syntax;
        /**
         * Set only through setNamespace; while it is null, initSyntax skips this variable.
         */
        private String namespace;
        private boolean writable;

        String getTableName() {
            return tableName;
        }

        String getName() {
            return name;
        }

        void setTableName(String tableName) {
            this.tableName = tableName;
        }

        void setNamespace(String namespace) {
            this.namespace = namespace;
        }

        private Variable(String name) {
            this.name = name;
        }

        /**
         * Splits at the first dot only: "t.x" gives table "t" and name "x", and "a.b.c" gives
         * table "a" and name "b.c". Without a dot the text is trimmed and the table stays null, so
         * " x " becomes name "x"; the parts of a dotted identifier are not trimmed.
         */
        private static Variable parse(String identifier) {
            String tableName = null;
            String name;
            int del = identifier.indexOf('.');
            if (del != -1) {
                tableName = identifier.substring(0, del);
                name = identifier.substring(del + 1);
            } else {
                name = identifier.trim();
            }
            Variable var = new Variable(name);
            var.setTableName(tableName);
            return var;
        }

        @Override
        public String toString() {
            // Reverses parse for display; a variable without a table prints only its bare name.
            return null == tableName ? name : tableName + "." + name;
        }
    }

    /**
     * Used only by hasName, and only after hasName has checked that the column has exactly one
     * variable.
     */
    private String getFullyQualifiedName() throws SQLException {
        return getTableName() + "." + getColumnName();
    }

    /**
     * Does no parsing; the variable list and the type are derived later, on demand.
     */
    Column(XmlDocHelper xmlHelper, SQLderived_column node) throws SQLException {
        this.node = node;
        this.xmlHelper = xmlHelper;
    }

    /**
     * The alias is tried first. A name is compared only if the column refers to exactly one
     * variable. A name for which ColumnName.parse reports a table is compared with the whole
     * table.column text; any other name is compared with the column name alone. Example: for a
     * column over "t.x" with alias "a", the names "a", "x" and "t.x" match and "u.x" does not.
     */
    boolean hasName(String name) throws SQLException {
        // A null or empty name is rejected before any lookup, so the empty "no alias" value can
        // never match.
        if (null == name || name.isEmpty()) {
            throw new SQLException("identifier must not be NULL or an empty string");
        }
        if (getAlias().equals(name)) {
            return true;
        }
        // This covers expressions with zero or several variables, which only an alias can name.
        if (null == getColumnName()) {
            return false;
        }
        ColumnName n = ColumnName.parse(name);
        if (n.isTableNameSet()) {
            return getFullyQualifiedName().equals(name);
        } else {
            return getColumnName().equals(n.getColumnName());
        }
    }

    boolean isAliasSet() {
        return !alias.isEmpty();
    }

    /**
     * A null alias is rejected, but an empty string is stored and reads back as no alias.
     */
    void setAlias(String alias) throws SQLException {
        if (null == alias) {
            throw new SQLException("alias is null");
        }
        this.alias = alias;
    }

    /**
     * Returns the alias if one is set, or the unnamed placeholder for an expression without
     * variables. An unaliased column that does reference variables throws; getIdentifier2 gives
     * that case a name instead.
     */
    String getIdentifier() throws SQLException {
        String id;
        if (isAliasSet()) {
            id = getAlias();
        } else if (getVariableList().isEmpty()) {
            id = UNNAMED_COLUMN;
        } else {
            throw new SQLException();
        }
        return id;
    }

    /**
     * Get the identifier of a result set column.
     * The identifier is either the column name, the table name followed by a '.' follwed by
     * the column name or an alias should be used if set
     * @return the identifier
     * @throws SQLException 
     */
    String getIdentifier2() throws SQLException {
        // Example: alias "a" gives "a"; with no alias, a column over "t.x" gives "t.x" and one
        // over a bare "x" gives "x". A column over "x + y" gets the placeholder, because
        // getColumnName is null when there are two variables.
        String name = getAlias();
        if (name.isEmpty()) {
            if (null == getColumnName()) {
                name = UNNAMED_COLUMN;
            } else {
                name =  null == getTableName() ? getColumnName() :
                        getTableName() + "." + getColumnName();
            }
        }
        return name;
    }

    /**
     * Returns the alias or the plain column name when any attribute of the column answers to
     * columnName, otherwise null. For an unaliased column over several variables a match still
     * returns null, because getColumnName is null there.
     */
    String getIdentifier(String columnName) throws SQLException {
        for (Attribute attribute : getAttributeList()) {
            if (attribute.hasName(columnName)) {
                return isAliasSet() ? getAlias() : getColumnName();
            }
        }
        return null;
    }

    String getAlias() {
        return alias;
    }

    /**
     * Like getTableName below, this reads only the sole variable; any other count gives null,
     * which hasName and getIdentifier2 treat as an unnamed expression.
     */
    String getColumnName() throws SQLException {
        return 1 == getVariableList().size() ? getVariableList().get(0).getName() : null;
    }

    String getTableName() throws SQLException {
        return 1 == getVariableList().size() ? getVariableList().get(0).getTableName() : null;
    }

    /**
     * The walk runs only while the list is empty, so a column whose expression holds no
     * identifiers is walked again on every call, each time adding nothing. The internal list
     * itself is returned.
     */
    List<Variable> getVariableList() throws SQLException {
        if (variableList.isEmpty()) {
            Node childNode = node.jjtGetChild(0);
            if (childNode instanceof SQLboolean_primary) {
                evaluateBooleanPrimary((SQLboolean_primary) childNode, variableList);
            } else if (childNode instanceof SQLLogical) {
                evaluateLogical((SQLLogical) childNode, variableList);
            } else {
                throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
            }
        }
        return variableList;
    }

    /**
     * Start of the collecting walk. Each step down to the value expression takes the first child
     * and casts it, so an unexpected node kind there ends in ClassCastException rather than
     * SQLFeatureNotSupportedException.
     */
    private static void evaluateBooleanPrimary(SQLboolean_primary primaryNode, List<Variable> l) throws SQLException {
        evaluatePredicate((SQLpredicate) primaryNode.jjtGetChild(0), l);
    }

    private static void evaluatePredicate(SQLpredicate predicateNode, List<Variable> l) throws SQLException {
        evaluateComparisonPredicate((SQLcomparison_predicate) predicateNode.jjtGetChild(0), l);
    }

    private static void evaluateComparisonPredicate(SQLcomparison_predicate comparisonPredicateNode, List<Variable> l) throws SQLException {
        evaluateValueExpression((SQLvalue_expression) comparisonPredicateNode.jjtGetChild(0), l);
    }

    /**
     * Builds new Attribute objects on each call from the current variables, carrying name,
     * namespace, table, syntax and writability.
     */
    List<Attribute> getAttributeList() throws SQLException {
        List<Attribute> attrList = new ArrayList<>();
        for (Variable var : getVariableList()) {
            Attribute attr = Attribute.createWithNamespace(var.getName(), var.namespace, var.getTableName());
            attr.setSyntax(var.syntax);
            attr.setWritable(var.writable);
            attrList.add(attr);
        }
        return attrList;
    }

    /**
     * Holds a java.sql.Types code. A null TypeResult, rather than a special code, signals that no
     * type could be determined.
     */
    private static class TypeResult {
        int type;
        TypeResult(int sqlType) {
            type = sqlType;
        }
    }

    /**
     * Reads the field directly instead of calling getVariableList, so it returns false until the
     * list has been filled. It compares only the first variable's table with the identifier of
     * tableName.
     */
    boolean isPartOfTable(TableName tableName) {
        return variableList.isEmpty()? false :
            tableName.getIdentifier().equals(variableList.get(0).getTableName());
    }

    /**
     * Reads the field directly as well: it returns false before the list is filled, otherwise the
     * writability that initSyntax copied into the first variable.
     */
    boolean isWritable() {
        return variableList.isEmpty()? false :
            variableList.get(0).writable;
    }

    /**
     * Each call builds a new Expression bound to the given row entry and evaluates the whole
     * derived-column node against it.
     */
    Object getValue(NavigableResultSet.Entry entry) throws SQLException {
        return new Expression(xmlHelper, entry).evaluateDerivedColumn(node);
    }

    /**
     * Produces a one-row result set for an aggregate column. A string aggregator and a COUNT can
     * both be present. In that case the COUNT branch adds a second attribute, rebuilds the result
     * set and replaces the joined string with the count, and only column 1 of the row receives a
     * value. With neither aggregator the method throws SQLException.
     */
    NavigableResultSetImpl computeAggregationResult(Mib mib, NavigableResultSetImpl tempResultSet, SelectStmt select, NavigableResultSet.Entry outerEntry) throws SQLException {
        NavigableResultSetImpl resultSet = null;
        Object result = null;

        List<Attribute> attrList = new ArrayList<>();
        // Only the first string aggregator found under the node is evaluated.
        List<SQLstringAggregator> stringAggregatorNodeList = SQLUtils.getList(node, SQLstringAggregator.class);
        if (!stringAggregatorNodeList.isEmpty()) {
            // An explicit alias is kept; only an unaliased column gets the default name.
            if (getAlias().isEmpty()) {
                setAlias(COL_AGGREATION_STRING_NAME);
            }
            attrList.add(Attribute.createWithAlias(getColumnName(), getTableName(), getAlias()));
            resultSet = new NavigableResultSetImpl(attrList);
            SQLstringAggregator stringAgg = stringAggregatorNodeList.get(0);
            result = "";
            boolean first = true;
            // The aggregator's first child holds the variable name to read from each entry; the
            // second holds the separator text.
            String varName = ((SimpleNode) stringAgg.jjtGetChild(0)).jjtGetValue().toString();
            String sep = ((SimpleNode) stringAgg.jjtGetChild(1)).jjtGetValue().toString();
            // Rows come from the temporary set, filtered by the statement's WHERE clause and the
            // outer entry. Example: values "a", null and 7 with separator "," give "a,7"; with no
            // rows the result stays the empty string.
            for (NavigableResultSet.Entry internalEntry : tempResultSet.getEntryList(select.getWhere(), outerEntry)) {
                Object value = internalEntry.getObject(varName);
                // NULL values are skipped, as COUNT below skips them.
                if (value == null) {
                    continue;
                }
                // The separator goes only between kept values, never before the first one, because
                // first stays true while NULLs are skipped.
                if (!first) {
                    result = ((String) result).concat(sep);
                }
                // Numbers are joined through toString; a non-null value of any other type aborts
                // the whole aggregation.
                if (value instanceof String || value instanceof Number) {
                    result = ((String) result).concat(value.toString());
                } else {
                    throw new SQLFeatureNotSupportedException("Value type: " + value.getClass().getName());
                }
                first = false;
            }
        }

        List<SQLaggregatorCount> aggCountList = new ArrayList<>();
        // Gathers COUNT nodes from under the column into aggCountList; the list is used only to
        // test whether any exists.
        SQLUtils.getAllChilds(node, SQLaggregatorCount.class, aggCountList, null);
        if (!aggCountList.isEmpty()) {
            // If the string branch already set its default alias, this check keeps it.
            if (getAlias().isEmpty()) {
                setAlias(COL_AGGREATION_COUNT_NAME);
            }
            attrList.add(Attribute.createWithAlias(getColumnName(), getTableName(), getAlias()));
            resultSet = new NavigableResultSetImpl(attrList);
            // For a named column, the count skips rows whose first select column is NULL. That
            // name is read straight from the first column's variableList field, so that column's
            // list must already be filled. The filtered rows replace the temporary set's data in
            // place, and the caller sees that change afterwards.
            if (!select.isStarRequest()) {
                String name = select.columnList.get(0).variableList.get(0).name;
                List<NavigableResultSet.Entry> le = tempResultSet.getEntryList(name + " <> NULL)");
                tempResultSet.data.clear();
                tempResultSet.data.addAll(le);
            }
            // Counts the rows that pass the WHERE and outer-entry filter. For a star request no
            // rows were removed first, so rows with NULLs are counted too.
            result = tempResultSet.getEntryList(select.getWhere(), outerEntry).size();
        }

        // Reached only when the node contains neither kind of aggregator.
        if (null == resultSet) {
            throw new SQLException();
        }
        resultSet.createAndAddEntry().setValue(1, result);
        return resultSet;

    }

    /**
     * True when SQLUtils.getList finds a SELECT node under this column's node.
     */
    boolean isSubSelect() {
        return  !SQLUtils.getList(node, SQLselect.class).isEmpty();
    }

    /**
     * An asterisk inside a sub-select belongs to the inner query, so it does not make this column
     * a star request.
     */
    boolean isAllAttributesRequest() {
        if (isSubSelect()) {
            return false;
        }
        return !SQLUtils.getList(node, SQLasterisk.class).isEmpty();
    }

    @Override
    public String toString() {
        // Prints the attributes' texts separated by ", ", then " as " and the alias when one is
        // set; an alias with no attributes prints alone. An SQLException from the walk becomes a
        // fixed message instead of propagating.
        try {
            StringBuilder sb = new StringBuilder();
            for(Attribute attr : getAttributeList()) {
                if(!sb.toString().isEmpty())
                    sb.append(", ");
                sb.append(attr.toString());
            }
            if (isAliasSet()) {
                if (!sb.toString().isEmpty())
                    sb.append(" as ");
                sb.append(alias);
            }
            return sb.toString();
        } catch (SQLException ex) {
            return "cannot get string representation of column";
        }

    }

    /**
     * Start of the typing chain below the comparison predicate. As in the collecting walk, each
     * level inspects only its first child.
     */
    private TypeResult evaluateValueExpression(Mib mib, SQLvalue_expression valueExpression) throws SQLException {
        return evaluateLogicalExpression(mib, (SQLLogicalExpression) valueExpression.jjtGetChild(0));
    }

    private TypeResult evaluateLogical(Mib mib, SQLLogical logicalNode) throws SQLException {
        Node childNode = logicalNode.jjtGetChild(0);
        if (childNode instanceof SQLboolean_primary) {
            return evaluateBooleanPrimary(mib, (SQLboolean_primary) childNode);
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
    }

    /**
     * A relational node is typed by its first additive operand, so a comparison gets the type of
     * its left side.
     */
    private TypeResult evaluateLogicalExpression(Mib mib, SQLLogicalExpression logicalExpressionNode) throws SQLException {
        Node childNode = logicalExpressionNode.jjtGetChild(0);
        if (childNode instanceof SQLAdditiveExpression) {
            return evaluateAdditiveExpression(mib, (SQLAdditiveExpression) childNode);
        } else if (childNode instanceof SQLRelational) {
            return evaluateRelationExpression(mib, (SQLRelational) childNode);
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
    }

    private TypeResult evaluateRelationExpression(Mib mib, SQLRelational relationalNode) throws SQLException {
        Node childNode = relationalNode.jjtGetChild(0);
        if (childNode instanceof SQLAdditiveExpression) {
            return evaluateAdditiveExpression(mib, (SQLAdditiveExpression) childNode);
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
    }

    /**
     * Only the first operand decides the type. A leading SQLplus node gives null, and later
     * operands are never looked at.
     */
    private static TypeResult evaluateAdditiveExpression(Mib mib, SQLAdditiveExpression additiveExpressionNode) throws SQLException {
        TypeResult result = null;
        Node childNode = additiveExpressionNode.jjtGetChild(0);
        if (childNode instanceof SQLMultiplicativeExpression) {
            result = evaluateMultiplicateExpression(mib, (SQLMultiplicativeExpression) childNode);
        } else if (childNode instanceof SQLplus) {
            ;// no type determined
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
        return result;
    }

    /**
     * True as soon as SQLUtils.isAssignableFrom accepts one of the given classes for the node's
     * class; the remaining classes are not checked.
     */
    private static boolean matches(Node node, Class... classes) {
        for (Class clazz : classes) {
            if (SQLUtils.isAssignableFrom(clazz, node.getClass())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Function calls are typed by their kind alone, without looking at their arguments. The json,
     * coalesce, trunc, http, sub-select and array-to-string group gives null, so initSQLType falls
     * back.
     */
    private static TypeResult evaluateMultiplicateExpression(Mib mib, SQLMultiplicativeExpression multiplicateExpressionNode) throws SQLException {
        TypeResult result = null;
        Node childNode = multiplicateExpressionNode.jjtGetChild(0);
        if(matches(childNode, SQLis_not_function.class,
                SQLcontains_function.class,
                SQLis_bit_set_function.class)) {
            result = new TypeResult(Types.BOOLEAN);
        } else if(matches(childNode, SQLtoString_function.class,
                SQLadd_function.class,
                SQLjson_pretty_function.class)) {
            result = new TypeResult(Types.VARCHAR);
        } else if(matches(childNode, SQLjson_array_length_function.class,
                SQLposition_function.class)) {
            result = new TypeResult(Types.INTEGER);
        } else if (childNode instanceof SQLnumeric_primary) {
            result = evaluateNumbericPrimary(mib, (SQLnumeric_primary) childNode);
        } else if (childNode instanceof SQLbit_set_count_function) {
            result = evaluateBitSetCountFunction((SQLbit_set_count_function) childNode);
        } else if (childNode instanceof SQLbit_set_or_function) {
            result = evaluateBitSetOrFunction((SQLbit_set_or_function) childNode);
        } else if (childNode instanceof SQLin_function) {
            result = evaluateInFunction((SQLin_function) childNode);
        } else if (matches(childNode, SQLjson_array_elements_function.class,
                    SQLjson_object_keys.class,
                    SQLjson_array_elements_text_function.class,
                    SQLcoalesce_function.class,
                    SQLtrunc_function.class,
                    SQLhttp.class,
                    SQLselect.class,
                    SQLarray_to_string_function.class)) {
                ;// no type determined
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
        return result;
    }

    /**
     * These results do not depend on the arguments: bit-set OR and IN are BOOLEAN, and bit-set
     * count is INTEGER.
     */
    private static TypeResult evaluateBitSetOrFunction(SQLbit_set_or_function bitSetOrNode) throws SQLException {
        return new TypeResult(Types.BOOLEAN);
    }

    private static TypeResult evaluateInFunction(SQLin_function inNode) throws SQLException {
        return new TypeResult(Types.BOOLEAN);
    }

    private static TypeResult evaluateBitSetCountFunction(SQLbit_set_count_function bitSetCountNode) throws SQLException {
        return new TypeResult(Types.INTEGER);
    }

    /**
     * A cast, held as a second child, overrides the operand's type. Type names are matched
     * case-sensitively, unlike setType. Example: a column reference cast to text becomes VARCHAR
     * whatever its MIB syntax, and a cast to an unlisted type throws.
     */
    private static TypeResult evaluateNumbericPrimary(Mib mib, SQLnumeric_primary numericPrimaryNode) throws SQLException {
        TypeResult result = evaluateValueExpressionPrimary(mib, (SQLvalue_expression_primary) numericPrimaryNode.jjtGetChild(0));
        if (numericPrimaryNode.jjtGetNumChildren() > 1) {
            SQLcast castNode = (SQLcast) numericPrimaryNode.jjtGetChild(1);
            SQLnewTypeVar newTypeVarNode = (SQLnewTypeVar) castNode.jjtGetChild(0);
            String newType = newTypeVarNode.jjtGetValue().toString();
            switch (newType) {
                case "json":
                    result = new TypeResult(Types.OTHER);
                    break;
                case "text":
                    result = new TypeResult(Types.VARCHAR);
                    break;
                case "xml":
                    result = new TypeResult(Types.SQLXML);
                    break;
                case "macAddr":
                case "inet":
                    result = new TypeResult(Types.OTHER);
                    break;
                default:
                    throw new SQLFeatureNotSupportedException(newType);
            }
        }
        return result;
    }

    /**
     * Three operand kinds get a type: column references through the MIB, literals by their kind,
     * and aggregate calls by their aggregator.
     */
    private static TypeResult evaluateValueExpressionPrimary(Mib mib, SQLvalue_expression_primary valueExpressionPrimaryNode) throws SQLException {
        Node childNode = valueExpressionPrimaryNode.jjtGetChild(0);
        if (childNode instanceof SQLcolumn_reference) {
            return evaluateColumnReference(mib, (SQLcolumn_reference) childNode);
        } else if (childNode instanceof SQLasn1Value) {
            return evaluateAsn1Value((SQLasn1Value) childNode);
        } else if (childNode instanceof SQLset_function_specification) {
            return evaluateSetFunction((SQLset_function_specification) childNode);
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
    }

    /**
     * COUNT is typed INTEGER and the string aggregator VARCHAR, matching the Integer and String
     * values that computeAggregationResult puts in the row.
     */
    private static TypeResult evaluateSetFunction(SQLset_function_specification setFunctionNode) throws SQLException {
        Node childNode = setFunctionNode.jjtGetChild(0);
        TypeResult result;
        if (childNode instanceof SQLaggregatorCount) {
            result = new TypeResult(Types.INTEGER);
        } else if (childNode instanceof SQLstringAggregator) {
            result = new TypeResult(Types.VARCHAR);
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
        return result;
    }

    /**
     * A NULL literal is typed as Types.NULL rather than left without a type.
     */
    private static TypeResult evaluateAsn1Value(SQLasn1Value asn1ValueNode) throws SQLException {
        Node childNode = asn1ValueNode.jjtGetChild(0);
        TypeResult result;
        if (childNode instanceof SQLinteger) {
            result = new TypeResult(Types.INTEGER);
        } else if (childNode instanceof SQLCharString) {
            result = new TypeResult(Types.VARCHAR);
        } else if (matches(childNode, SQLtrue_para.class,
                SQLfalse_para.class)) {
            result = new TypeResult(Types.BOOLEAN);
        } else if (childNode instanceof SQLnullValue) {
            result = new TypeResult(Types.NULL);
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
        return result;
    }

    private static TypeResult evaluateColumnReference(Mib mib, SQLcolumn_reference columnReferenceNode) throws SQLException {
        Node childNode = columnReferenceNode.jjtGetChild(0);
        if (childNode instanceof SQLcolumn_name) {
            return evaluateColumnName(mib, (SQLcolumn_name) childNode);
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
    }

    private static TypeResult evaluateColumnName(Mib mib, SQLcolumn_name columnNameNode) throws SQLException {
        SimpleNode childNode = (SimpleNode) columnNameNode.jjtGetChild(0);
        if (childNode instanceof SQLactual_identifier) {
            return evaluateActualIdentifier(mib, (SQLactual_identifier) childNode);
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
    }

    private static TypeResult evaluateActualIdentifier(Mib mib, SQLactual_identifier actualIdentifierNode) throws SQLException {
        Node childNode = actualIdentifierNode.jjtGetChild(0);
        if (childNode instanceof SQLregular_identifier) {
            return evaluateRegularIdentifier(mib, (SQLregular_identifier) childNode);
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
    }

    /**
     * The table prefix is cut off at the first dot, and the rest is looked up by plain name in the
     * MIB, so "t.x" is looked up as "x". An unknown name gives OTHER and a null mib gives null.
     * The identifier's own first child must be a jsonPath node, otherwise the call throws after
     * the lookup.
     */
    private static TypeResult evaluateRegularIdentifier(Mib mib, SQLregular_identifier regularIdentifierNode) throws SQLException {
        Node childNode = regularIdentifierNode.jjtGetChild(0);
        String regularIdentifier = regularIdentifierNode.jjtGetValue().toString();
        if (regularIdentifier.contains(".")) {
            regularIdentifier = regularIdentifier.substring(regularIdentifier.indexOf('.') + 1, regularIdentifier.length());
        }
        TypeResult result;
        if (null != mib) {
            ObjectType ot = mib.getObjectType(regularIdentifier);
            result = new TypeResult(null != ot ? SQLUtils.getSQLType(ot.getSyntax()) : Types.OTHER);
        } else {
            result = null;
        }
        if (childNode instanceof SQLjsonPath) {
            return result;
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
    }
    /**
     * Entry of the typing chain for a boolean primary; each step takes the first child and casts
     * it to the expected node type.
     */
    private TypeResult evaluateBooleanPrimary(Mib mib, SQLboolean_primary primaryNode) throws SQLException {
        return evaluatePredicate(mib, (SQLpredicate) primaryNode.jjtGetChild(0));
    }

    private TypeResult evaluatePredicate(Mib mib, SQLpredicate predicateNode) throws SQLException {
        return evaluateComparisonPredicate(mib, (SQLcomparison_predicate) predicateNode.jjtGetChild(0));
    }

    private TypeResult evaluateComparisonPredicate(Mib mib, SQLcomparison_predicate comparisonPredicateNode) throws SQLException {
        return evaluateValueExpression(mib, (SQLvalue_expression) comparisonPredicateNode.jjtGetChild(0));
    }

    /**
     * Collecting counterpart of the typing chain: it appends to l instead of returning a type.
     */
    private static void evaluateValueExpression(SQLvalue_expression valueExpressionNode, List<Variable> l) throws SQLException {
        evaluateLogicalExpression((SQLLogicalExpression) valueExpressionNode.jjtGetChild(0), l);
    }

    private static void evaluateLogicalExpression(SQLLogicalExpression logicalExpressionNode, List<Variable> l) throws SQLException {
        Node childNode = logicalExpressionNode.jjtGetChild(0);
        if (childNode instanceof SQLAdditiveExpression) {
            evaluateAdditiveExpression((SQLAdditiveExpression) childNode, l);
        } else if (childNode instanceof SQLRelational) {
            evaluateRelationExpression((SQLRelational) childNode, l);
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
    }

    /**
     * Accepts only a boolean primary below a logical node, like evaluateLogical in the typing
     * walk.
     */
    private void evaluateLogical(SQLLogical logicalNode, List<Variable> l) throws SQLException {
        Node childNode = logicalNode.jjtGetChild(0);
        if (childNode instanceof SQLboolean_primary) {
            evaluateBooleanPrimary((SQLboolean_primary) childNode, l);
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
    }

    /**
     * Visits every operand, so both sides of a comparison contribute variables. Each child must be
     * an additive expression or the cast fails.
     */
    private static void evaluateRelationExpression(SQLRelational relationalNode, List<Variable> l) throws SQLException {
        for (int i = 0; i < relationalNode.jjtGetNumChildren(); i++) {
            Node childNode = relationalNode.jjtGetChild(i);
            evaluateAdditiveExpression((SQLAdditiveExpression) childNode, l);
        }
    }

    /**
     * Plus and minus operator nodes are skipped; every other child must be a multiplicative
     * expression. Example: "x + y" adds x and then y, giving two variables and so no single column
     * name.
     */
    private static void evaluateAdditiveExpression(SQLAdditiveExpression additiveExpressionNode, List<Variable> l) throws SQLException {
        for (int i = 0; i < additiveExpressionNode.jjtGetNumChildren(); i++) {
            Node childNode = additiveExpressionNode.jjtGetChild(i);
            if (childNode instanceof SQLMultiplicativeExpression) {
                evaluateMultiplicateExpression((SQLMultiplicativeExpression) childNode, l);
            } else if (!matches(childNode, SQLplus.class,
                    SQLminus.class)) {
                throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
            }
        }
    }

    /**
     * The arguments of the first group of functions are not walked, so identifiers inside them are
     * not collected.
     */
    private static void evaluateMultiplicateExpression(SQLMultiplicativeExpression multiplicateExpressionNode, List<Variable> l) throws SQLException {
        Node childNode = multiplicateExpressionNode.jjtGetChild(0);
        if (matches(childNode, SQLjson_array_length_function.class,
                SQLjson_array_elements_function.class,
                SQLjson_array_elements_text_function.class,
                SQLjson_object_keys.class,
                SQLtrunc_function.class,
                SQLselect.class,
                SQLhttp.class,
                SQLarray_to_string_function.class,
                SQLjson_pretty_function.class,
                SQLposition_function.class)){
            ;// no variables collected for these nodes
        } else if (childNode instanceof SQLcoalesce_function) {
            evaluateCoalesceFunction((SQLcoalesce_function) childNode, l);
        } else if (childNode instanceof SQLnumeric_primary) {
            evaluateNumericPrimary((SQLnumeric_primary) childNode, l);
        } else if (childNode instanceof SQLis_bit_set_function) {
            evaluateIsBitSetFunction((SQLis_bit_set_function) childNode, l);
        } else if (childNode instanceof SQLbit_set_or_function) {
            evaluateBitSetOrFunction((SQLbit_set_or_function) childNode, l);
        } else if (childNode instanceof SQLin_function) {
            evaluateInFunction((SQLin_function) childNode, l);
        } else if (childNode instanceof SQLbit_set_count_function) {
            evaluateBitSetCountFunction((SQLbit_set_count_function) childNode, l);
        } else if (childNode instanceof SQLcontains_function) {
            evaluateContainsFunction((SQLcontains_function) childNode, l);
        } else if (childNode instanceof SQLtoString_function) {
            evaluateToStringFunction((SQLtoString_function) childNode, l);
        } else if (childNode instanceof SQLis_not_function) {
            evaluateIsNotFunction((SQLis_not_function) childNode, l);
        } else if (childNode instanceof SQLadd_function) {
            evaluateAddFunction((SQLadd_function) childNode, l);
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
    }

    /**
     * Every argument must be a value expression, and the arguments are walked in order.
     */
    private static void evaluateContainsFunction(SQLcontains_function coalesceNode, List<Variable> l) throws SQLException {
        for (int i = 0; i < coalesceNode.jjtGetNumChildren(); i++) {
            Node childNode = coalesceNode.jjtGetChild(i);
            if (childNode instanceof SQLvalue_expression) {
                evaluateValueExpression((SQLvalue_expression) childNode, l);
            } else {
                throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
            }
        }
    }

    /**
     * Each coalesce argument must be a boolean primary and is walked in full, so every identifier
     * it references is added.
     */
    private static void evaluateCoalesceFunction(SQLcoalesce_function coalesceNode, List<Variable> l) throws SQLException {
        for (int i = 0; i < coalesceNode.jjtGetNumChildren(); i++) {
            Node childNode = coalesceNode.jjtGetChild(i);
            if (childNode instanceof SQLboolean_primary) {
                evaluateBooleanPrimary((SQLboolean_primary) childNode, l);
            } else {
                throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
            }
        }
    }

    private static void evaluateColumnName(SQLcolumn_name columnNameNode, List<Variable> l) throws SQLException {
        SimpleNode node = (SimpleNode) columnNameNode.jjtGetChild(0);
        if (node instanceof SQLactual_identifier) {
            evaluateActualIdentifier((SQLactual_identifier) node, l);
        } else {
            throw new SQLFeatureNotSupportedException(node.getClass().getName());
        }
    }

    /**
     * Quoted and plain identifiers both pass their node value through Variable.parse, so a dot in
     * either one splits off a table name.
     */
    private static void evaluateActualIdentifier(SQLactual_identifier actualIdentifierNode, List<Variable> l) throws SQLException {
        Node childNode = actualIdentifierNode.jjtGetChild(0);
        if (childNode instanceof SQLdelimited_identifier) {
            evaluateDelimitedIdentifier((SQLdelimited_identifier) childNode, l);
        } else if (childNode instanceof SQLregular_identifier) {
            evaluateRegularIdentifier((SQLregular_identifier) childNode, l);
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
    }

    private static void evaluateDelimitedIdentifier(SQLdelimited_identifier delimitedIdentifierNode, List<Variable> l) throws SQLException {
        l.add(Variable.parse(delimitedIdentifierNode.jjtGetValue().toString()));
    }

    /**
     * Adds the identifier text with any table prefix split off; unlike the typing walk, no MIB
     * lookup happens here.
     */
    private static void evaluateRegularIdentifier(SQLregular_identifier regularIdentifierNode, List<Variable> l) throws SQLException {
        l.add(Variable.parse(regularIdentifierNode.jjtGetValue().toString()));
    }

    private static void evaluateNumericPrimary(SQLnumeric_primary numericPrimaryNode, List<Variable> l) throws SQLException {
        evaluateValueExpressionPrimary((SQLvalue_expression_primary) numericPrimaryNode.jjtGetChild(0), l);
    }

    /**
     * Literals add nothing; column references and aggregate arguments add their identifiers.
     */
    private static void evaluateValueExpressionPrimary(SQLvalue_expression_primary valueExpressionPrimaryNode, List<Variable> l) throws SQLException {
        Node childNode = valueExpressionPrimaryNode.jjtGetChild(0);
        if (childNode instanceof SQLcolumn_reference) {
            evaluateColumnReference((SQLcolumn_reference) childNode, l);
        } else if (childNode instanceof SQLasn1Value) {
            ;// literal values contain no variables
        } else if (childNode instanceof SQLset_function_specification) {
            evaluateSetFunction((SQLset_function_specification) childNode, l);
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
    }

    private static void evaluateSetFunction(SQLset_function_specification setNode, List<Variable> l) throws SQLException {
        Node childNode = setNode.jjtGetChild(0);
        if (childNode instanceof SQLaggregatorCount) {
            evaluateAggregatorCount((SQLaggregatorCount) childNode, l);
        } else if (childNode instanceof SQLstringAggregator) {
            evaluateStringAggregator((SQLstringAggregator) childNode, l);
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
    }

    /**
     * Only the first child, the aggregated variable, is collected; the separator child is not
     * visited.
     */
    private static void evaluateStringAggregator(SQLstringAggregator stringAggregatorNode, List<Variable> l) throws SQLException {
        Node childNode = stringAggregatorNode.jjtGetChild(0);
        if (childNode instanceof SQLregular_identifier) {
            evaluateRegularIdentifier((SQLregular_identifier) childNode, l);
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }

    }

    /**
     * Only the first child is walked, and it must be a column name or the cast fails.
     */
    private static void evaluateToStringFunction(SQLtoString_function toStringNode, List<Variable> l) throws SQLException {
        evaluateColumnName((SQLcolumn_name) toStringNode.jjtGetChild(0), l);
    }

    private static void evaluateIsNotFunction(SQLis_not_function isNotNode, List<Variable> l) throws SQLException {
        SimpleNode childNode = (SimpleNode) isNotNode.jjtGetChild(0);
        if (childNode instanceof SQLvalue_expression) {
            evaluateValueExpression((SQLvalue_expression) childNode, l);
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
    }

    /**
     * The first child must be a string literal, which adds nothing.
     */
    private static void evaluateAddFunction(SQLadd_function addNode, List<Variable> l) throws SQLException {
        SimpleNode childNode = (SimpleNode) addNode.jjtGetChild(0);
        if (childNode instanceof SQLCharString) {
            evaluateCharString((SQLCharString) childNode, l);
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
    }

    private static void evaluateColumnReference(SQLcolumn_reference columnReferenceNode, List<Variable> l) throws SQLException {
        evaluateColumnName((SQLcolumn_name) columnReferenceNode.jjtGetChild(0), l);
    }

    /**
     * Only the first child is inspected: a column name is collected and an integer literal adds
     * nothing.
     */
    private static void evaluateIsBitSetFunction(SQLis_bit_set_function isBitSetNode, List<Variable> l) throws SQLException {
        SimpleNode childNode = (SimpleNode) isBitSetNode.jjtGetChild(0);
        if (childNode instanceof SQLcolumn_name) {
            evaluateColumnName((SQLcolumn_name) childNode, l);
        } else if (childNode instanceof SQLinteger) {
            evaluateInteger((SQLinteger) childNode, l);
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
    }

    /**
     * Only the first argument is walked, and it must be a value expression.
     */
    private static void evaluateBitSetOrFunction(SQLbit_set_or_function bitSetOrNode, List<Variable> l) throws SQLException {
        SimpleNode childNode = (SimpleNode) bitSetOrNode.jjtGetChild(0);
        if (childNode instanceof SQLvalue_expression) {
            evaluateValueExpression((SQLvalue_expression) childNode, l);
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
    }

    private static void evaluateBitSetCountFunction(SQLbit_set_count_function bitSetCountNode, List<Variable> l) throws SQLException {
        SimpleNode childNode = (SimpleNode) bitSetCountNode.jjtGetChild(0);
        if (childNode instanceof SQLvalue_expression) {
            evaluateValueExpression((SQLvalue_expression) childNode, l);
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
    }

    private static void evaluateInFunction(SQLin_function inNode, List<Variable> l) throws SQLException {
        SimpleNode childNode = (SimpleNode) inNode.jjtGetChild(0);
        if (childNode instanceof SQLvalue_expression) {
            evaluateValueExpression((SQLvalue_expression) childNode, l);
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
    }

    /**
     * Literal arguments hold no identifiers, so these handlers add nothing.
     */
    private static void evaluateInteger(SQLinteger integerNode, List<Variable> l) throws SQLException { /*NOP*/ }

    private static void evaluateCharString(SQLCharString charStringNode, List<Variable> l) throws SQLException { /*NOP*/ }

    /**
     * A COUNT whose argument is not a column name is passed over without error and adds no
     * variable.
     */
    private static void evaluateAggregatorCount(SQLaggregatorCount valueNode, List<Variable> l) throws SQLException {
        Node childNode = valueNode.jjtGetChild(0);
        if (childNode instanceof SQLcolumn_name) {
            evaluateColumnName((SQLcolumn_name) childNode, l);
        }
    }

    /**
     * Sets the type directly. Null is accepted, and initSQLType then falls back to OTHER when the
     * tree yields no type.
     */
    void setType(Integer type) {
        this.type = type;
    }

}
