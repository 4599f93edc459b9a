/*
 * Builds and validates a parsed SQL SELECT that reads MIB tables, then answers questions about its
 * tables, joins, columns and the attribute lists each execution stage needs. The constructor first
 * loads the MIB modules named by the FROM table and the joins. It then calls initAndCheck, which
 * builds the Column list from the select list, resolves the FROM table against the loaded Mib or a
 * view, and checks joins, ORDER BY and WHERE. Most accessors walk the same parse-tree path on
 * every call instead of caching: query expression, table expression, from clause, table reference,
 * primary-or-joined table. Child 0 on that path is the base table and children from 1 on are
 * joined tables. Nested selects (derived tables, unions, views, column sub-selects) become further
 * SelectStmt instances that share the same Mib, data resource, transformer and view map.
 */
package hmi.network.sql_lite;

import hmi.dom.base.XmlDocHelper;
import hmi.network.base.asn1.RPNEvaluator;
import hmi.network.mib.Mib;
import hmi.network.mib.MibAttribute;
import hmi.network.mib.MibDefinition;
import hmi.network.mib.MibException;
import hmi.network.mib.MibUtils;
import hmi.network.mib.ObjectName;
import hmi.network.mib.ObjectType;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLSyntaxErrorException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * select <select-list> from <table-name> where <expression>
 */
public class SelectStmt implements Statement {

    /**
     * Bit flags for getTables(Format, int), combined with "|" to choose which sources of table
     * names are collected. getTables(Format) passes all four together; each value is a distinct
     * single bit, so any subset can be tested with "&".
     */
    public static final int FROM_TABLE = 0x0001;

    public static final int JOINED_TABLE = 0x0002;

    public static final int UNION_TABLE = 0x0004;

    public static final int COLUMN_SELECT_TABLE = 0x0008;

    /**
     * Naming style for getTables. SQL keeps each name as written. MIB rewrites the whole fully
     * qualified name, turning every "." into "::" and every "_" into "-", so "A_B.tbl_x" becomes
     * "A-B::tbl-x".
     */
    public enum Format {

        MIB,
        SQL
    }

    /**
     * Select-list columns in query order. The list stays empty for "select *", and isStarRequest
     * reads that as a request for every column. It is package-visible and is changed in place by
     * setColumns, setColumnList and removeColumns.
     */
    List<Column> columnList = new ArrayList<>();

    /**
     * Root SELECT node. Child 0 is the query expression, and any later children are union tables.
     * Its node value, when set, holds the enclosing SelectStmt of a column sub-select (see
     * getOuterSelect).
     */
    private final SQLselect selectNode;

    private final Mib mib;

    /**
     * Text returned by toString and therefore the only thing equals compares. Nested instances
     * receive placeholders such as "N/A", "n/a", "" or null, and setColumns overwrites this with
     * "N/A".
     */
    private String statement;

    private final MibUtils.DataResource mibStreamResource;

    /**
     * Maps a FROM name, exactly as written, to the parse node that defines that view. The field
     * keeps the shared empty map when the constructor gets null, so lookups never see a null map.
     */
    private Map<String, Node> viewMap = Collections.EMPTY_MAP;

    private final SQLTransformer sqlTransformer;

    /**
     * Set only when the FROM name matches a view defined by a SELECT. getViewSelect builds a new,
     * freshly validated statement from it on each call.
     */
    private SQLselect viewSelect;

    private final XmlDocHelper xmlHelper;

    /**
     * Short form with no data resource and no view map. The view map therefore stays empty and no
     * FROM name can resolve to a view.
     */
    SelectStmt(XmlDocHelper xmlHelper, Mib mib, SQLTransformer sqlTransformer, SQLselect selectNode,
            String statement) throws SQLException {
        this(xmlHelper, mib, null, sqlTransformer, null, selectNode, statement);
    }

    /**
     * Order matters here. All fields must be assigned before loadRequiredMib, because it reads the
     * FROM clause and the joins through them. The modules must be loaded before initAndCheck
     * resolves table names against the Mib. A SQLException from either step makes construction
     * fail.
     */
    SelectStmt(XmlDocHelper xmlHelper, Mib mib, MibUtils.DataResource mibDataResource, SQLTransformer sqlTransformer, Map<String, Node> viewMap,
            SQLselect selectNode, String statement) throws SQLException {

        this.selectNode = selectNode;
        this.mib = mib;

        if (viewMap != null) {
            this.viewMap = viewMap;
        }

        this.statement = statement;
        mibStreamResource = mibDataResource;
        this.sqlTransformer = sqlTransformer;
        this.xmlHelper = xmlHelper;
        loadRequiredMib();
        initAndCheck();
    }

    final void initAndCheck() throws SQLException {

        // Assumes child 0 of the select node is the query expression and that its child 0 is the
        // select list. A tree of any other shape fails here with a ClassCastException.
        SQLquery_expression queryExpressionNode = (SQLquery_expression) selectNode.jjtGetChild(0);

        List<Column> colList = new ArrayList<>();

        SQLselect_list selectList = (SQLselect_list) queryExpressionNode.jjtGetChild(0);

        SimpleNode node = (SimpleNode) selectList.jjtGetChild(0);

        // A "*" adds no columns, so columnList stays empty and isStarRequest returns true for this
        // statement.
        if (node instanceof SQLasterisk) {

        } else if (node instanceof SQLselect_sublist) {

            // Each child of the select list is a sublist whose first child is the derived column.
            // One Column is built per sublist, in query order.
            for (int i = 0; i < selectList.jjtGetNumChildren(); i++) {

                SimpleNode subList = (SimpleNode) selectList.jjtGetChild(i);
                SQLderived_column derivedColumnNode = (SQLderived_column) subList.jjtGetChild(0);
                Column column = new Column(xmlHelper, derivedColumnNode);

                // Gives a column built around a new-type variable its name. If the sibling
                // JSON-path node (child 1 of the variable's parent) has no children, the
                // variable's own value becomes the alias. Otherwise the generic label "?column?"
                // is used.
                List<SQLnewTypeVar> newTypeVarNodeList = SQLUtils.getList(column.node, SQLnewTypeVar.class);

                if (!newTypeVarNodeList.isEmpty()) {
                    SQLnewTypeVar newTypeVarNode = newTypeVarNodeList.get(0);
                    SQLjsonPath jsonPathNode = (SQLjsonPath) newTypeVarNode.jjtGetParent().jjtGetChild(1);
                    if (jsonPathNode.jjtGetNumChildren() == 0) {
                        column.setAlias(newTypeVarNodeList.get(0).jjtGetValue().toString());
                    } else {
                        column.setAlias("?column?");
                    }
                }

                SQLUtils.initAlias(derivedColumnNode, column);

                if (column.isSubSelect()) {

                    // parse the sub-select to take over the alias and type of its first column
                    List<SQLselect> subSelectNodeList = SQLUtils.getList(derivedColumnNode, SQLselect.class);
                    // Stores this statement as the sub-select's node value before the nested
                    // statement is built. In the nested statement getOuterSelect then returns
                    // non-null, and checkColumns accepts WHERE names there that resolve to zero or
                    // to several sources.
                    subSelectNodeList.get(0).jjtSetValue(this);
                    // The nested statement is fully loaded and validated by its own constructor.
                    // Only the alias and the type of its first column are copied onto the outer
                    // column.
                    SelectStmt s = new SelectStmt(xmlHelper, mib, mibStreamResource, sqlTransformer, viewMap, subSelectNodeList.get(0), "n/a");
                    column.setAlias(s.getColumns().get(0).getAlias());
                    column.setType(s.getColumns().get(0).getType());
                }
                colList.add(column);
            }
        } else {
            // Anything other than "*" or a list of sublists at the head of the select list is
            // rejected as unsupported.
            throw new SQLFeatureNotSupportedException("Node not supported: " + node);
        }

        columnList.addAll(colList);

        // FROM (select ...) must carry a correlation name, otherwise ALIAS_MISSING is raised.
        // Columns are checked only against the inner select's FROM table. An inner select without
        // a FROM gives an empty name, and then the column check is skipped.
        SQLderived_table derivedTable = getDerivedTable();
        if (derivedTable != null) {
            TableName derivedTableName = getDerivedTableName(derivedTable);
            if (!derivedTableName.isAliasSet()) {
                throw new SQLSyntaxErrorException("", "", VendorCodeError.Error.ALIAS_MISSING.getCode());
            }
            if (!derivedTableName.getFullyQualifiedName().isEmpty()) {
                checkAndInitColumns(mib.getMibAttribute(derivedTableName.getFullyQualifiedName()));
            }
        }

        // Uses the raw FROM name because view names are looked up in viewMap as written;
        // converting them to MIB form first would stop the lookup from matching.
        if (getFromWithoutCheck() != null) {

            String fullyQualifiedName = getFromWithoutCheck().getFullyQualifiedName();
            Node viewSelect = viewMap.get(fullyQualifiedName);

            if (viewSelect == null) {

                // Converts the SQL spelling to MIB form before the Mib lookup. For example
                // "A_B.tbl" becomes "A-B::tbl", and an unqualified "tbl" stays without a
                // namespace.
                ObjectName objectName = new ObjectName(fullyQualifiedName.replace(".", "::").replace("_", "-"));

                // An unqualified name is rejected if more than one loaded module defines it.
                // Otherwise the first module in getMibDefinitionList that defines it supplies the
                // namespace.
                if (!objectName.isNamespaceSet()) {
                    if (mib.isAmbiguousName(objectName.getName())) {
                        throw new SQLSyntaxErrorException("Table not found: " + fullyQualifiedName, "", VendorCodeError.Error.TABLE_NOT_FOUND.getCode());
                    }
                    MibAttribute attribute = null;
                    for (MibDefinition mibDef : mib.getMibDefinitionList()) {
                        attribute = mibDef.getMibAttribute(objectName.getName());
                        if (attribute != null) {
                            objectName = new ObjectName(objectName.getName(), attribute.getNamespace());
                            break;
                        }
                    }
                    // The attribute is still null after the loop when no loaded module defines the
                    // name, including when no modules are loaded at all.
                    if (attribute == null) {
                        throw new SQLSyntaxErrorException("Table not found: " + fullyQualifiedName + "(MIB name: " + objectName + ")", "", VendorCodeError.Error.TABLE_NOT_FOUND.getCode());
                    }
                }
                // Columns are resolved first, which sets the table name and namespace on their
                // variables. Joins, ORDER BY and WHERE are checked after that, and column types
                // are set last, once every variable is qualified.
                checkAndInitColumns(mib.getMibAttribute(objectName));
                checkConditionalJoin();
                checkOrderBy();
                checkWhere();
                for (Column column : columnList) {
                    column.initType(mib);
                }
            } else if (viewSelect instanceof SQLselect) {
                this.viewSelect = (SQLselect) viewSelect;
                SelectStmt viewSelectStmt = new SelectStmt(xmlHelper, mib, mibStreamResource, sqlTransformer, viewMap, (SQLselect) viewSelect, "N/A");
                checkAndInitColumnsForViewTable(viewSelectStmt);
            }
        } else {

            // Without a FROM, column types come from the xml column declarations when the query
            // has any, and from Column.initType otherwise.
            List<SQLxml_columns> xmlColumnList = SQLUtils.getList(getRootNode(), SQLxml_columns.class);

            if (xmlColumnList.isEmpty()) {
                for (Column column : columnList) {
                    column.initType(mib);
                }
            } else {
                init(xmlColumnList.get(0));
            }
        }
    }

    /**
     * Replaces the whole column list and resets the statement text. Because equals compares
     * toString, every statement changed this way compares equal to every other one.
     */
    void setColumns(List<Column> newColumns) {
        columnList.clear();
        columnList.addAll(newColumns);
        statement = "N/A";
    }

    void removeUnion(SQLunionTable u) {
        // Looks only at children from index 1, because child 0 is the query expression. When u is
        // found at index j, the child array is cut to indexes 0..j-1, which drops u and every
        // union after it.
        for (int j = 1; j < selectNode.jjtGetNumChildren(); j++) {
            SQLunionTable n = (SQLunionTable) selectNode.jjtGetChild(j);
            if (n.equals(u)) {
                selectNode.children = Arrays.copyOfRange(selectNode.children, 0, j);
            }
        }
    }

    private void init(SQLxml_columns xmlColumnsNode) throws SQLException {
        // Matches by position: the i-th xml column's lowercased type goes to the i-th select
        // column. Extra xml columns beyond the number of select columns are ignored.
        for (int i = 0; i < xmlColumnsNode.jjtGetNumChildren(); i++) {
            SQLxml_column columnNode = (SQLxml_column) xmlColumnsNode.jjtGetChild(i);
            String type = columnNode.jjtGetValue().toString().toLowerCase();
            if (columnList.size() > i) {
                columnList.get(i).setType(type);
            }
        }
    }

    // Contains //
    boolean contains(Class... clazzArray) {
        // Returns true as soon as any one class has at least one node anywhere under the query
        // expression. An empty argument list returns false.
        for (Class clazz : clazzArray) {
            if (containsOneOrMoreElement(clazz)) {
                return true;
            }
        }
        return false;
    }

    private <T> boolean containsOneOrMoreElement(Class<T> clazz) {
        // Searches the whole query expression, including FROM, WHERE and nested selects, not only
        // the select list.
        List<T> l = SQLUtils.getList(getRootNode(), clazz);
        return l.size() >= 1;
    }

    // Loading and checking //
    private void loadRequiredMib() throws SQLException {
        // Collects module names to load. From the raw FROM name it takes the part before the first
        // ".", with "_" turned into "-": "A_B.tbl" gives "A-B", and a name without a dot gives
        // nothing. Each join adds its resolved namespace when that namespace is set.
        List<String> requiredMibs = new ArrayList<>();
        TableName fromWithoutCheck = getFromWithoutCheck();

        if (fromWithoutCheck != null) {
            String qualifiedName = fromWithoutCheck.getFullyQualifiedName();
            if (qualifiedName.contains(".")) {
                requiredMibs.add(qualifiedName.substring(0, qualifiedName.indexOf('.')).replace("_", "-"));
            }
        }

        for (TableName j : getJoins()) {
            if (j.getObjectName().getNamespace() != null) {
                requiredMibs.add(j.getObjectName().getNamespace());
            }
        }

        for (SQLselect columnSelect : getColummSelectWrapperList()) {
            new SelectStmt(xmlHelper, mib, mibStreamResource, sqlTransformer, viewMap, columnSelect, null);
        }

        // A MibException from loading is converted into a SQLSyntaxErrorException with the
        // INVALID_TABLE vendor code and the exception text as its message.
        try {
            MibUtils.load(mib, mibStreamResource, requiredMibs.toArray(new String[requiredMibs.size()]));
        } catch (MibException ex) {
            throw new SQLSyntaxErrorException(ex.toString(), "", VendorCodeError.Error.INVALID_TABLE.getCode());
        }
    }

    /**
     * For each select column, copies the type of the first view column with a matching name.
     * Columns with no match keep their current type. Star requests are left untouched.
     */
    private void checkAndInitColumnsForViewTable(SelectStmt baseSelect) throws SQLException {

        if (!isStarRequest()) {
            for (Column column : getColumns()) {
                for (Column baseColumn : baseSelect.columnList) {
                    if (column.hasName(baseColumn.getColumnName())) {
                        column.setType(baseColumn.getType());
                        break;
                    }
                }
            }
        }
    }

    /**
     * For a star request this only checks that the table attribute exists. Otherwise it visits
     * every variable of every column. A qualified variable takes its namespace from the FROM
     * table, the derived table or a join whose name matches. An unqualified variable goes through
     * setupVariable, which searches the FROM table and the joins for it.
     */
    private void checkAndInitColumns(MibAttribute tableAttribute) throws SQLException {
        if (isStarRequest()) {
            initTableAttributes(tableAttribute);
        } else {
            for (Column column : getColumns()) {

                for (Column.Variable variable : column.getVariableList()) {

                    boolean found = false;

                    if (variable.getTableName() != null) {

                        if (getFrom() != null && getFrom().hasName(variable.getTableName())) {
                            found = true;
                            variable.setNamespace(tableAttribute.getNamespace());
                        }

                        // getDerivedTableSelectStmt and getDerivedTableName each build and
                        // validate a new nested statement on every call, so this check repeats the
                        // derived table's validation.
                        if (getDerivedTableSelectStmt() != null && getDerivedTableName().hasName(variable.getTableName())) {
                            found = true;
                            variable.setNamespace(tableAttribute.getNamespace());
                        }

                        // A qualified variable that names a join takes that join's own namespace
                        // from the Mib, not the FROM table's. If both the FROM table and a join
                        // match, the join wins because it is set later.
                        for (TableName j : getJoins()) {
                            if (j.hasName(variable.getTableName())) {
                                MibAttribute lfParent = mib.getMibAttribute(j.getFullyQualifiedName());
                                variable.setNamespace(lfParent.getNamespace());
                                found = true;
                            }
                        }
                    } else {
                        setupVariable(variable, tableAttribute);
                    }
                }
            }
        }
    }

    private void checkOrderBy() throws SQLException {
        // Each ORDER BY key must name a select-list column, and an unknown key raises
        // ORDER_BY_COLUMN_MISSING. Star requests skip this check because every column is selected.
        // Each sort specification is expected to hold a sort key with a column name.
        SQLorder_by_clause orderByClause = getOrderBy();
        if (orderByClause != null) {
            SQLsort_specification_list sortSpecList = SQLUtils.getDirectChild(orderByClause, SQLsort_specification_list.class);
            if (!isStarRequest()) {
                for (int i = 0; i < sortSpecList.jjtGetNumChildren(); i++) {
                    SQLsort_specification sortSpec = (SQLsort_specification) sortSpecList.jjtGetChild(i);
                    SQLsort_key sortKey = SQLUtils.getDirectChild(sortSpec, SQLsort_key.class);
                    SQLcolumn_name columnName = SQLUtils.getDirectChild(sortKey, SQLcolumn_name.class);
                    String colName = SQLUtils.getIdentifierString(columnName);
                    boolean found = false;
                    for (Column col : getColumns()) {
                        if (col.hasName(colName)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        throw new SQLSyntaxErrorException("Unknown column '" + colName + "' in order clause", "", VendorCodeError.Error.ORDER_BY_COLUMN_MISSING.getCode());
                    }
                }
            }
        }
    }

    private void checkConditionalJoin() throws SQLException {
        // Visits joins that are neither full outer nor lateral. For a row-entry table, an ON
        // clause is required unless the table augments the FROM table, and every name in ON must
        // resolve exactly once. A scalar table must not have an ON clause.
        for (SQLjoined_table j : getConditionalJoins()) {
            TableName jName = getName(j);
            SQLsearch_condition onCondition = getOnCondition(j);
            MibAttribute lfParent = mib.getMibAttribute(jName.getFullyQualifiedName());

            if (lfParent.isEntry()) {
                ObjectType ot = (ObjectType) lfParent;
                if (!ot.isAugmented(getFrom().getName())) {
                    if (onCondition == null) {
                        throw new SQLSyntaxErrorException("Conditional Join does not contain a on-clause for the table  <" + jName + ">", "", VendorCodeError.Error.INVALID_CONDITIONAL_JOIN.getCode());
                    }
                    Collection<String> variables = SQLUtils.getVariables(onCondition);
                    checkColumns(variables);
                }
            } else {
                if (onCondition != null) {
                    throw new SQLSyntaxErrorException("An on-clause is not allowed for the scalar table <" + jName + ">", "", VendorCodeError.Error.INVALID_CONDITIONAL_JOIN.getCode());
                }
            }
            checkExpression(onCondition);
        }
    }

    private void checkExpression(SQLsearch_condition expression) throws SQLException {
    }

    private void initTableAttributes(MibAttribute m) throws SQLException {
        // Only checks that the FROM table resolved to a MIB attribute, raising TABLE_NOT_FOUND
        // with the table name if it did not.
        checkTableAttribute(m, getFrom().getFullyQualifiedName());
    }

    private void checkTableAttribute(MibAttribute m, String tableName) throws SQLSyntaxErrorException {
        if (m == null) {
            throw new SQLSyntaxErrorException("Table not found: " + tableName, "", VendorCodeError.Error.TABLE_NOT_FOUND.getCode());
        }
    }

    private void setupVariable(Column.Variable a, MibAttribute tableAttribute) throws SQLException {
        // Searches the FROM table first, then each join, passing the running found flag along so
        // that a second match raises AMBIGOUS_COLUMN. No match at all raises
        // COLUMN_CANNOT_BE_RESOLVED. Nothing is done when there is no FROM table.
        if (getFrom() != null) {
            checkTableAttribute(tableAttribute, getFrom().getFullyQualifiedName());
            boolean found = setupVariable(getFrom(), a, false);
            for (TableName j : getJoins()) {
                found = setupVariable(j, a, found);
            }
            if (!found) {
                throw new SQLSyntaxErrorException(a.getName(), "", VendorCodeError.Error.COLUMN_CANNOT_BE_RESOLVED.getCode());
            }
        }
    }

    private boolean hasColumn(TableName tableName, ColumnName columnName, boolean ignoreColumnTableName) {
        // The column belongs to the table when the qualifier check passes (it is skipped when
        // ignoreColumnTableName is true) and the column name is one of the table's leaf objects.
        // Names are compared exactly.
        if (ignoreColumnTableName || tableName.getIdentifier().equals(columnName.getTableName())) {
            String children[] = mib.getMibAttribute(tableName.getFullyQualifiedName()).getAllLeafObjects();
            for (String s : children) {
                if (s.equals(columnName.getColumnName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasColumnAlias(ColumnName cn) throws SQLException {
        // Only aliased columns count, so a WHERE or ON name that repeats an alias counts as one
        // more possible source in checkColumns.
        for (Column c : getColumns()) {
            if (c.isAliasSet() && cn.getColumnName().equals(c.getIdentifier())) {
                return true;
            }
        }
        return false;
    }

    private boolean isChild(Column.Variable a, List<String> children) {
        // A null list means the table has no children to match, and it returns false instead of
        // throwing.
        if (children == null) {
            return false;
        }
        for (String s : children) {
            if (a.getName().equals(s)) {
                return true;
            }
        }
        return false;
    }

    private boolean setupVariable(TableName tableName, Column.Variable variable, boolean found) throws SQLSyntaxErrorException {
        // A table the Mib does not know returns false. A table that has an alias is skipped for
        // unqualified variables, so its columns must be written with a qualifier. On a match the
        // variable takes this table's name and namespace.
        MibAttribute tableAttribute = mib.getMibAttribute(tableName.getFullyQualifiedName());
        if (tableAttribute == null) {
            return false;
        }
        if (tableName.isAliasSet() && variable.getTableName() == null) {
            return false;
        }

        if (isChild(variable, Arrays.asList(tableAttribute.getAllLeafObjects()))) {
            if (found) {
                throw new SQLSyntaxErrorException("Column is ambigous: " + variable.getName(), "", VendorCodeError.Error.AMBIGOUS_COLUMN.getCode());
            }
            variable.setTableName(tableName.getName());
            variable.setNamespace(tableAttribute.getNamespace());
            found = true;
        }
        return found;
    }

    private void checkWhere() throws SQLException {
        // Each WHERE name must resolve exactly once (see checkColumns) and must not match more
        // than one select column.
        Collection<String> variables = SQLUtils.getVariables(getWhere());
        checkColumns(variables);
        checkDuplicateColumns(getColumns(), variables);
        checkExpression(getWhere());
    }

    private void checkDuplicateColumns(Collection<Column> columns, Collection<String> variables) throws SQLException {
        // Counts the select columns that answer to each WHERE name. For example, two columns both
        // named "x" and "where x = 1" give a count of 2, which raises AMBIGOUS_COLUMN.
        for (String var : variables) {
            int counter = 0;
            for (Column c : columns) {
                if (c.hasName(var)) {
                    counter++;
                }
            }
            if (counter > 1) {
                throw new SQLSyntaxErrorException(var, "", VendorCodeError.Error.AMBIGOUS_COLUMN.getCode());
            }
        }
    }

    private void checkColumns(Collection<String> columns) throws SQLException {
        // Counts the possible sources of each name: the FROM table (the qualifier is ignored when
        // the name has none), a select alias, and each join (the qualifier must match). For
        // example, an unqualified "a" that is a FROM leaf and also a select alias counts 2 and
        // raises AMBIGOUS_COLUMN.
        for (String column : columns) {
            int counter = 0;

            ColumnName cn = ColumnName.parse(column);
            counter = hasColumn(getFrom(), cn, !cn.isTableNameSet()) ? counter + 1 : counter;
            counter = hasColumnAlias(cn) ? counter + 1 : counter;

            for (TableName j : getJoins()) {
                counter = hasColumn(j, cn, false) ? counter + 1 : counter;
            }

            // Inside a column sub-select any count other than 1 is forced to 1, so names that come
            // from the outer query, or that match several sources, pass the check.
            if (counter != 1 && getOuterSelect() != null) {
                counter = 1;
            }

            if (counter == 0) {
                throw new SQLSyntaxErrorException(column + ", Statement: " + statement, "", VendorCodeError.Error.COLUMN_CANNOT_BE_RESOLVED.getCode());

            } else if (counter > 1) {
                throw new SQLSyntaxErrorException(column, "", VendorCodeError.Error.AMBIGOUS_COLUMN.getCode());
            }
        }
    }

    private Object getOuterSelect() {
        // Returns the enclosing statement that initAndCheck stored on this sub-select's node, or
        // null for a top-level statement.
        return selectNode.jjtGetValue();
    }

    // common //
    @Override
    public boolean equals(Object anotherObject) {
        // Two statements are equal when their statement texts are equal. Placeholder texts such as
        // "N/A" therefore make unrelated statements equal.
        if (anotherObject instanceof SelectStmt) {
            SelectStmt anotherSelect = (SelectStmt) anotherObject;
            return toString().equals(anotherSelect.toString());
        }
        return false;
    }

    private void addAllIfAbsent(List<Attribute> baseList, List<Attribute> additionalList) {
        // Appends only the attributes that are not already present according to Attribute.equals.
        // The order of baseList is kept and new items go at the end.
        for (Attribute newObject : additionalList) {
            if (!baseList.contains(newObject)) {
                baseList.add(newObject);
            }
        }
    }

    // takes the column type from the meta data where the column is known there
    private void addAllIfAbsent(ResultMetaData metaData, List<Attribute> baseList, List<Attribute> additionalList) throws SQLException {
        // For new attributes only, copies the column type from metaData when metaData has a column
        // of that name, and then appends the attribute. Attributes that are already present are
        // not updated.
        for (Attribute newObject : additionalList) {
            if (!baseList.contains(newObject)) {
                if (metaData.hasColumnName(newObject.getColumnName())) {
                    int colIndex = metaData.getColumnIndex(newObject.getColumnName());
                    newObject.setType(metaData.getColumnType(colIndex));
                }
                baseList.add(newObject);
            }
        }
    }

    List<SQLunionTable> getUnionList() {
        // Every child of the select node that is a union table is returned in order. Child 0, the
        // query expression, never matches.
        List<SQLunionTable> l = new ArrayList<>();
        for (int j = 0; j < selectNode.jjtGetNumChildren(); j++) {
            Node n = selectNode.jjtGetChild(j);
            if (n instanceof SQLunionTable) {
                SQLunionTable unionTable = (SQLunionTable) n;
                l.add(unionTable);
            }
        }
        return l;
    }

    TableName getDerivedTableName() throws SQLException {
        // The name is the inner select's resolved FROM name, or an empty name when the inner
        // select has no FROM. Either way the alias is set to the derived table's correlation name.
        SQLderived_table derivedTable = getDerivedTable();
        if (derivedTable != null) {
            SelectStmt select = new SelectStmt(xmlHelper, mib, mibStreamResource, sqlTransformer, viewMap, SQLUtils.getDirectChild(derivedTable, SQLselect.class), "");
            TableName name = select.getFrom();
            if (name == null) {
                name = new TableName("");
            }
            name.setAlias(stringValue(SQLUtils.getDirectChild(derivedTable, SQLcorrelation_name.class)));
            return name;
        }
        return null;
    }

    private TableName getDerivedTableName(SQLderived_table derivedTableNode) throws SQLException {
        if (derivedTableNode != null) {
            SelectStmt select = new SelectStmt(xmlHelper, mib, mibStreamResource, sqlTransformer, viewMap, SQLUtils.getDirectChild(derivedTableNode, SQLselect.class), "");
            TableName name = select.getFrom();
            if (name == null) {
                name = new TableName("");
            }
            name.setAlias(stringValue(SQLUtils.getDirectChild(derivedTableNode, SQLcorrelation_name.class)));
            return name;
        }
        return null;
    }

    SQLderived_table getDerivedTable() throws SQLException {
        // Returns the derived-table node only when it is a direct child of the first table
        // reference's primary-or-joined-table node. Returns null when there is no table expression
        // or no table reference list.
        SQLtable_expression tableExpressionNode = getTableExpressionNode();
        if (tableExpressionNode != null) {
            SQLfrom_clause fromClauseNode = SQLUtils.getDirectChild(tableExpressionNode, SQLfrom_clause.class);
            SQLtable_reference_list tableReferenceListNode = SQLUtils.getDirectChild(fromClauseNode, SQLtable_reference_list.class);
            if (tableReferenceListNode != null) {
                SQLtable_reference tableReferenceNode = SQLUtils.getDirectChild(tableReferenceListNode, SQLtable_reference.class);
                SQLtable_primary_or_joined_table tablePrimaryOrJoinedTableNode = SQLUtils.getDirectChild(tableReferenceNode, SQLtable_primary_or_joined_table.class);
                SQLderived_table derivedTableNode = SQLUtils.getDirectChild(tablePrimaryOrJoinedTableNode, SQLderived_table.class);
                return derivedTableNode;
            }
        }
        return null;
    }

    SelectStmt getDerivedTableSelectStmt() throws SQLException {
        // Builds and validates a new nested statement on every call, which reruns module loading
        // for the inner select.
        SQLderived_table derivedTable = getDerivedTable();
        return derivedTable != null
                ? new SelectStmt(xmlHelper, mib, mibStreamResource, sqlTransformer, viewMap, SQLUtils.getDirectChild(derivedTable, SQLselect.class), "") : null;
    }

    boolean isDerivedTableQuery() throws SQLException {
        return getDerivedTable() != null;
    }

    private SQLpivot getPivotNode() throws SQLException {
        // The pivot node is looked for as a direct child of the from clause, not inside the table
        // reference list.
        SQLtable_expression tableExpressionNode = getTableExpressionNode();
        if (tableExpressionNode != null) {
            SQLfrom_clause fromClause = SQLUtils.getDirectChild(tableExpressionNode, SQLfrom_clause.class);
            return SQLUtils.getDirectChild(fromClause, SQLpivot.class);
        }
        return null;
    }

    SelectStmt getPivotSelect() throws SQLException {
        // The pivot table's node value is text that the transformer compiles into a SelectStmt.
        // getPivot2Select does the same for the second pivot table and returns null when there is
        // only one.
        SQLpivot pivotNode = getPivotNode();
        return pivotNode != null
                ? sqlTransformer.computeSingle2(SQLUtils.getDirectChild(pivotNode, SQLpivotTable.class).jjtGetValue().toString(), SelectStmt.class) : null;
    }

    SelectStmt getPivot2Select() throws SQLException {
        SQLpivot pivotNode = getPivotNode();
        return pivotNode != null && pivotNode.jjtGetNumChildren() > 1
                ? sqlTransformer.computeSingle2(((SQLpivotTable) pivotNode.jjtGetChild(1)).jjtGetValue().toString(), SelectStmt.class) : null;
    }

    boolean isPivotQuery() throws SQLException {
        return getPivotNode() != null;
    }

    ObjectName resolveToTableName(String tableName) throws SQLException {
        // Looks the name up in the pivot select's FROM first, then this statement's FROM, then
        // each join in getJoins order. The first match wins, and null means the name is unknown.
        SelectStmt pivot = getPivotSelect();
        if (pivot != null) {
            TableName from = pivot.getFrom();
            if (from != null && from.hasName(tableName)) {
                return from.getObjectName();
            }
        }
        TableName from = getFrom();
        if (from != null && from.hasName(tableName)) {
            return from.getObjectName();
        }
        for (TableName j : getJoins()) {
            if (j.hasName(tableName)) {
                return j.getObjectName();
            }
        }
        return null;
    }

    static boolean isNaturalJoin(SQLjoined_table joinedTableNode) {
        // A join is natural when its first child is an unqualified join.
        return joinedTableNode.jjtGetChild(0) instanceof SQLunqualified_join;
    }

    public boolean isNaturalJoin(String tableName) throws SQLException {
        List<SQLunqualified_join> l = getUnqualifiedJoins();
        // getName throws a checked SQLException, which the filter lambda cannot throw, so it is
        // wrapped in a RuntimeException and reaches callers unchecked.
        return l.stream().filter(t -> {
            try {
                return getName(t).hasName2(tableName);
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
        }).findFirst().isPresent();
    }

    void getFullAttributeList(List<Attribute> attrList, ResultMetaData metaData) throws SQLException {

        // Valid only for star requests; otherwise a plain SQLException is thrown. The columns come
        // from the first available of three sources: a single record-structure node, the MIB
        // leaves of the FROM table and the joins, or the result metadata.
        if (!isStarRequest()) {
            throw new SQLException();
        }

        List<SQLrecord_structure> recordStructureNodeList = SQLUtils.getList(selectNode, SQLrecord_structure.class);

        // With exactly one record-structure node, each column node's value is a String array where
        // index 0 is the name and index 1 is the type. When there are zero nodes or more than one,
        // the code falls through to the next source.
        if (recordStructureNodeList.size() == 1) {

            for (int i = 0; i < recordStructureNodeList.get(0).jjtGetNumChildren(); i++) {
                SQLcolumn columnNode = (SQLcolumn) recordStructureNodeList.get(0).jjtGetChild(i);
                String[] colInfo = (String[]) columnNode.jjtGetValue();
                Attribute attr = Attribute.createWithName(colInfo[0]);
                attr.setType(colInfo[1]);
                attrList.add(attr);
            }

        } else if (getFrom() != null) {
            // FROM-table leaves get full metadata (syntax, SQL type, writability), and inner
            // sub-select WHERE attributes are added next. Join leaves are added last with only
            // name, namespace and table name.
            MibAttribute m = mib.getMibAttribute(getFrom().getFullyQualifiedName());
            for (ObjectName on : m.getAllLeafObjectNames()) {
                Attribute attr = Attribute.createWithNamespace(on.getName(), on.getNamespace(), getFrom().getName());
                ObjectType ot = mib.resolveObjectType(on);
                attr.setSyntax(ot.getSyntax());
                attr.setType(SQLUtils.getSQLType(attr.getSyntax()));
                attr.setWritable(ot.isWriteable());
                attrList.add(attr);
            }

            addAttributesForInnerSelectWhere(attrList);

            for (TableName j : getJoins()) {
                m = mib.getMibAttribute(j.getFullyQualifiedName());

                for (ObjectName on : m.getAllLeafObjectNames()) {
                    attrList.add(Attribute.createWithNamespace(on.getName(), on.getNamespace(), j.getName()));
                }
            }
        } else {
            // Without a FROM table the column labels come from metaData, read from index 1 up to
            // getColumnCount. Null metadata makes this case unsupported.
            if (metaData == null) {
                throw new SQLFeatureNotSupportedException();
            }
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                attrList.add(Attribute.createFromAlias(metaData.getColumnLabel(i)));
            }
        }
    }

    boolean isHTTP() {
        // Searches the whole select node, so an HTTP source inside a union child or a nested
        // select also counts.
        return !SQLUtils.getList(selectNode, SQLhttp.class).isEmpty() || !SQLUtils.getList(selectNode, SQLhttppost.class).isEmpty();
    }

    boolean isCommandLine() {
        return !SQLUtils.getList(selectNode, SQLcommandline.class).isEmpty();
    }

    boolean isJsonArrayElementsRequest() {
        return !SQLUtils.getList(getRootNode(), SQLjson_array_elements_function.class).isEmpty();
    }

    boolean isJsonArrayElementsTextRequest() {
        return !SQLUtils.getList(getRootNode(), SQLjson_array_elements_text_function.class).isEmpty();
    }

    boolean containsJsonToRecordset() {
        // Requires exactly one such function. Two or more return false, the same as none.
        return SQLUtils.getList(getRootNode(), SQLjson_to_recordset_function.class).size() == 1;
    }

    SelectStmt getViewSelect() throws SQLException {
        return viewSelect == null ? null : new SelectStmt(xmlHelper, mib, mibStreamResource, sqlTransformer, viewMap, viewSelect, "N/A");
    }

    CallStmt getExecuteStmt() throws SQLException {
        // Takes the first value of the view map and casts it to a call node. An empty map throws
        // NoSuchElementException, and a node of another kind throws ClassCastException.
        return new CallStmt((SQLcall) viewMap.values().iterator().next());
    }

    /**
     * Hash key for a column name paired with a column identifier. Both parts must be unqualified,
     * otherwise IllegalArgumentException. hashCode hashes the concatenation, so ("ab","c") and
     * ("a","bc") share a hash, but equals still tells them apart.
     */
    static class Key {

        String colName;
        String colIdentifier;

        Key(String columnName, String columnIdentifier) {
            if (ColumnName.parse(columnName).isTableNameSet()) {
                throw new IllegalArgumentException("Invalid column name");
            }
            if (ColumnName.parse(columnIdentifier).isTableNameSet()) {
                throw new IllegalArgumentException("Invalid column name");
            }
            colName = columnName;
            colIdentifier = columnIdentifier;
        }

        @Override
        public int hashCode() {
            return (colName + colIdentifier).hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Key) {
                Key compare = (Key) obj;
                return compare.colName.equals(colName) && compare.colIdentifier.equals(colIdentifier);
            }
            return false;
        }
    }

    // getAttributeList //
    boolean isStarRequest() throws SQLException {
        // An empty column list means "select *". Any single column flagged as an all-attributes
        // request also makes the whole statement a star request.
        if (columnList.isEmpty()) {
            return true;
        }
        for (Column column : columnList) {
            if (column.isAllAttributesRequest()) {
                return true;
            }
        }
        return false;
    }

    public boolean containsFullOuterJoin() throws SQLException {
        return !getFullOuterJoin().isEmpty();
    }

    private List<Attribute> getAttributeList(TableName tableName) throws SQLException {
        // Keeps only this table's attributes, without duplicates by Attribute.equals, in the order
        // of getAttributeList.
        List<Attribute> attrList = new ArrayList<>();
        for (Attribute s : getAttributeList()) {
            if (s.isPartOfTable(tableName) && !attrList.contains(s)) {
                attrList.add(s);
            }
        }
        return attrList;
    }

    List<Attribute> getAttributeList() throws SQLException {
        // When a column maps to exactly one attribute, the column's alias is written onto that
        // attribute; columns with several attributes keep theirs unchanged. Duplicates across
        // columns are not removed.
        List<Attribute> attrList = new ArrayList<>();
        for (Column col : columnList) {
            List<Attribute> a = col.getAttributeList();
            if (a.size() == 1) {
                a.get(0).setAlias(col.getAlias());
            }
            attrList.addAll(a);
        }
        return attrList;
    }

    List<Column> getColumns() {
        return columnList;
    }

    List<Column> getColumnsForBaseAndFullJoin(ResultMetaData metaData) throws SQLException {

        List<Column> colList = new ArrayList<>();

        for (Column col : columnList) {

            if (col.isSubSelect()) {
                continue;
            }

            boolean include = true;

            for (Column.Variable var : col.getVariableList()) {

                String s = var.getTableName() == null ? var.getName() : var.getTableName() + "." + var.getName();

                if (!metaData.hasColumnName(s)) {
                    include = false;
                    break;
                }
            }

            if (include) {
                colList.add(col);
            }
        }
        return colList;
    }

    List<Attribute> getColumnsAsAttributes() throws SQLException {
        // Produces exactly one attribute per column. Syntax and writability are copied only when
        // the column maps to a single attribute, and the type always comes from the column.
        List<Attribute> attrList = new ArrayList<>();
        for (Column column : columnList) {
            Attribute attr = Attribute.createWithAlias(column.getColumnName(), column.getTableName(), column.getAlias());
            if (column.getAttributeList().size() == 1) {
                Attribute attribute = column.getAttributeList().get(0);
                attr.setSyntax(attribute.getSyntax());
                attr.setWritable(attribute.isWritable());
            }
            attr.setType(column.getType());
            attrList.add(attr);

        }
        return attrList;
    }

    List<Attribute> getAttributes() throws SQLException {
        return isStarRequest() ? getAttributesFromStarRequest() : getColumnsAsAttributes();
    }

    private List<Attribute> getAttributesFromStarRequest() throws SQLException {
        // Lists the FROM table's leaves under the FROM name, the leaves of each natural join under
        // that join's name, and the leaves of each conditional join. Full outer join tables add
        // nothing here.
        List<Attribute> l = new ArrayList<>();

        addAllLeafObjects(mib.getMibAttribute(getFrom().getObjectName()), l);

        for (SQLunqualified_join jNode : getUnqualifiedJoins()) {

            TableName cjName = getName((SQLjoined_table) jNode.jjtGetParent());
            addAllLeafObjects(mib.getMibAttribute(cjName.getObjectName()), cjName.getName(), l);
        }

        for (TableName tn : getConditionalJoinNames()) {
            addAllLeafObjects(mib.getMibAttribute(tn.getObjectName()), tn.getName(), l);
        }
        return l;
    }

    private void addAllLeafObjects(MibAttribute m, List<Attribute> l) throws SQLException {
        addAllLeafObjects(m, getFrom().getName(), l);
    }

    private void addAllLeafObjects(MibAttribute m, String tableName, List<Attribute> l) throws SQLException {
        // One attribute per leaf, with syntax, the SQL type derived from that syntax, default
        // value and writability taken from the resolved object type.
        for (ObjectName on : m.getAllLeafObjectNames()) {
            Attribute attr = Attribute.createWithNamespace(on.getName(), on.getNamespace(), tableName);
            ObjectType ot = mib.resolveObjectType(on);
            attr.setSyntax(ot.getSyntax());
            attr.setType(SQLUtils.getSQLType(attr.getSyntax()));
            attr.setDefaultValue(ot.getDefaultValue());
            attr.setWritable(ot.isWriteable());
            l.add(attr);
        }
    }

    void setColumnList(Column... column) {
        // Appends to the current columns rather than replacing them, and leaves the statement text
        // unchanged.
        columnList.addAll(Arrays.asList(column));
    }

    List<Attribute> getAttributesForBaseTable() throws SQLException {
        // Picks the attributes that belong to the FROM table, keeping duplicates and the order of
        // getAttributeList.
        TableName tableName = getFrom();
        List<Attribute> a = new ArrayList<>();
        for (Attribute s : getAttributeList()) {
            if (s.isPartOfTable(tableName)) {
                a.add(s);
            }
        }
        return a;
    }

    List<Attribute> getForLeftJoin(ResultMetaData metaData) throws SQLException {
        // Star requests take the full attribute list without metadata. Otherwise the list is the
        // WHERE attributes, then each column (aliased columns that metaData already holds become a
        // single alias attribute), then inner sub-select WHERE attributes.
        List<Attribute> attributeList = new ArrayList<>();
        if (isStarRequest()) {
            getFullAttributeList(attributeList, null);
        } else {
            addAttributesForWhereExpression(attributeList);
            addAttributesForColumnsFromMetaData(attributeList, metaData);
            addAttributesForInnerSelectWhere(attributeList);
        }
        return attributeList;
    }

    List<Attribute> getAfterLeftJoin(ResultMetaData metaData) throws SQLException {
        // Like getForLeftJoin, except columns are added through addAttributesFromColumns, which
        // skips sub-select columns and copies column types from metaData.
        List<Attribute> attributeList = new ArrayList<>();
        if (isStarRequest()) {
            getFullAttributeList(attributeList, null);
        } else {
            addAttributesForWhereExpression(attributeList);
            addAttributesFromColumns(metaData, attributeList);
            addAttributesForInnerSelectWhere(attributeList);
        }
        return attributeList;
    }

    List<Attribute> getAfterFullAndUnion(ResultMetaData metaData) throws SQLException {
        // For non-star requests the order is: WHERE attributes that metaData already holds,
        // natural-join index columns, attributes from join ON conditions, then the select columns
        // that do not belong to a conditional join, with their types taken from metaData where
        // known.
        List<Attribute> attributeList = new ArrayList<>();
        if (isStarRequest()) {
            getFullAttributeList(attributeList, null);
        } else {
            TableName tableName = getExtendedTableName();
            addAttributesForWhereExpression(metaData, attributeList);
            addAttributesFromNaturalJoin(tableName, attributeList);
            addAttributesFromLeftJoin(tableName, attributeList);

            addAttributesFromColumnsWithoutLeftJoin(metaData, attributeList);
        }

        return attributeList;
    }

    private TableName getExtendedTableName() throws SQLException {
        // Falls back to the derived table's name (the inner FROM name carrying the outer alias)
        // when there is no direct FROM. The result can still be null.
        TableName tableName = getFrom();
        if (tableName == null) {
            tableName = getDerivedTableName();
        }
        return tableName;
    }

    private List<Attribute> getInnerSelectWhereAttributes() throws SQLException {

        List<Attribute> a = new ArrayList<>();

        for (Column col : columnList) {

            if (col.isSubSelect()) {
                List<SQLselect> subSelectNodeList = SQLUtils.getList(col.node, SQLselect.class);
                SelectStmt s = new SelectStmt(xmlHelper, mib, mibStreamResource, sqlTransformer, viewMap, subSelectNodeList.get(0), "n/a");
                addAllIfAbsent(a, s.getAttributeListForExpression(getFrom(), s.getWhere()));
            }
        }
        return a;
    }

    private List<Attribute> getAttributeListForExpression(TableName tableName, SQLsearch_condition where) throws SQLException {

        List<Attribute> a = new ArrayList<>();

        // A name qualified with this table gets the table's namespace. An unqualified name that is
        // not a select alias also gets the table's identifier and namespace, but only when the
        // table is the FROM table.
        for (String var : SQLUtils.getVariables(where)) {

            Attribute attr = Attribute.parse(var);

            if (attr.isPartOfTable(tableName)) {
                attr.setNamespace(tableName.getObjectName().getNamespace());
                a.add(attr);
            }

            if (!attr.isTableNameSet()
                    && tableName.equals(getFrom())
                    && !isAliasColumn(attr.getIdentifier())) {
                attr.setTableName(tableName.getIdentifier());
                attr.setNamespace(findTableNamespace(attr));
                a.add(attr);
            }
        }
        return a;
    }

    List<Attribute> getAttributeListForExpression(SQLsearch_condition where) throws SQLException {
        // Alias names are skipped. Names whose table namespace cannot be found are dropped.
        // Unqualified names are given the FROM name, or the derived table's identifier when there
        // is no FROM.
        List<Attribute> a = new ArrayList<>();
        for (String var : SQLUtils.getVariables(where)) {
            Attribute attr = Attribute.parse(var);
            if (isAliasColumn(var)) {
                continue;
            }
            String tableNamespace = findTableNamespace(attr);
            if (tableNamespace != null) {
                attr.setNamespace(tableNamespace);
                a.add(attr);
                if (!attr.isTableNameSet()) {
                    attr.setTableName(getFrom() != null ? getFrom().getName() : getExtendedTableName().getIdentifier());
                }
            }
        }
        return a;
    }

    List<Attribute> getForBaseTable(ResultMetaDataImpl metaData) throws SQLException {
        // Order of the base-table list: columns, WHERE, inner sub-select WHERE, join ON
        // conditions, natural-join index columns. Only the column step can add duplicates, since
        // each later step adds only attributes not yet listed.
        List<Attribute> attrList = new ArrayList<>();

        TableName tableName = getExtendedTableName();

        addAttributesForColumns(tableName, attrList, metaData);
        addAttributesForWhereExpression(tableName, attrList);
        addAttributesForInnerSelectWhere(attrList);
        addAttributesFromLeftJoin(tableName, attrList);
        addAttributesFromNaturalJoin(tableName, attrList);
        return attrList;
    }

    private void addAttributesForInnerSelectWhere(List<Attribute> attrList) throws SQLException {
        addAllIfAbsent(attrList, getInnerSelectWhereAttributes());
    }

    private void addAttributesForColumnsFromMetaData(List<Attribute> attributeList, ResultMetaData metaData) throws SQLException {
        // An aliased column that metaData already holds under its alias becomes one alias
        // attribute carrying the column's syntax. Every other column contributes its own
        // attributes.
        for (Column col : columnList) {
            if (col.isAliasSet() && metaData.hasColumnName(col.getAlias())) {
                Attribute attribute = Attribute.createWithAlias(col.getColumnName(), col.getTableName(), col.getAlias());
                attribute.setSyntax(col.getSyntax());
                attributeList.add(attribute);
            } else {
                attributeList.addAll(col.getAttributeList());
            }
        }
    }

    private void addAttributesForColumns(List<Attribute> attrList) throws SQLException {

        for (Column col : columnList) {
            if (col.isSubSelect()) {
                Attribute attr = Attribute.createFromAlias(col.getAlias());
                attr.setType(col.getType());
                attrList.add(attr);
            } else if (col.isAliasSet()) {
                attrList.add(Attribute.createWithAlias(col.getColumnName(), col.getTableName(), col.getAlias()));
            } else {
                attrList.addAll(col.getAttributeList());
            }
        }
    }

    private void addAttributesForColumns(TableName tableName, List<Attribute> attrList, ResultMetaDataImpl metaData) throws SQLException {

        for (Column col : columnList) {
            if (col.isSubSelect()) {
                continue;
            }

            List<Column.Variable> varList = col.getVariableList();
            boolean included = true;

            for (Column.Variable var : varList) {
                if (!metaData.hasExactColumnName(var.getTableName() + "." + var.getName())) {
                    included = false;
                    break;
                }
            }

            if (included) {
                attrList.add(Attribute.createFromAlias(col.getIdentifier2()));
            } else {
                List<Attribute> a = col.getAttributeList();
                for (Attribute at : a) {
                    if (at.isPartOfTable(tableName)) {
                        attrList.add(at);
                    }
                }
            }
        }
    }

    private void addAttributesFromColumns(ResultMetaData metaData, List<Attribute> attributeList) throws SQLException {
        // Sub-select columns are skipped. A column with no underlying attribute is given the label
        // "?column?". Attribute types are copied from metaData by column name where it is known.
        for (Column col : columnList) {
            if (col.isSubSelect()) {
                continue;
            }
            if (col.isAliasSet()) {
                Attribute attribute = Attribute.createWithAlias(col.getColumnName(), col.getTableName(), col.getAlias());
                attribute.setSyntax(col.getSyntax());
                attributeList.add(attribute);
            } else {
                if (!col.getAttributeList().isEmpty()) {
                    for (Attribute newObject : col.getAttributeList()) {
                        if (metaData.hasColumnName(newObject.getColumnName())) {
                            int colIndex = metaData.getColumnIndex(newObject.getColumnName());
                            newObject.setType(metaData.getColumnType(colIndex));
                        }
                        attributeList.add(newObject);
                    }
                } else {
                    Attribute attribute = Attribute.createFromAlias("?column?");
                    attribute.setSyntax(col.getSyntax());
                    attributeList.add(attribute);
                }
            }
        }
    }

    private void addAttributesFromColumnsWithoutLeftJoin(ResultMetaData metaData, List<Attribute> attributeList) throws SQLException {
        // Columns that belong to a conditional join table are skipped. The others are added as in
        // addAttributesFromColumns, except that new attributes are deduplicated against the list.
        for (Column col : columnList) {

            if (containedInConditionalJoin(col)) {
                continue;
            }
            if (col.isAliasSet()) {
                Attribute attribute = Attribute.createWithAlias(col.getColumnName(), col.getTableName(), col.getAlias());
                attribute.setSyntax(col.getSyntax());
                attributeList.add(attribute);
            } else {
                if (!col.getAttributeList().isEmpty()) {
                    addAllIfAbsent(metaData, attributeList, col.getAttributeList());
                } else {
                    Attribute attribute = Attribute.createFromAlias("?column?");
                    attribute.setSyntax(col.getSyntax());
                    attributeList.add(attribute);
                }
            }
        }
    }

    private void addAttributesForWhereExpression(ResultMetaData metaData, List<Attribute> attributeList) throws SQLException {
        // Keeps only the WHERE attributes whose identifier metaData already holds, and does not
        // deduplicate them.
        for (Attribute attr : getAttributeListForExpression(getWhere())) {
            if (metaData.hasColumnName(attr.getIdentifier())) {
                attributeList.add(attr);
            }
        }
    }

    private void addAttributesForWhereExpression(TableName tableName, List<Attribute> attrList) throws SQLException {
        // Adds the WHERE names that this table owns, skipping any already in the list.
        addAllIfAbsent(attrList, getAttributeListForExpression(tableName, getWhere()));
    }

    private void addAttributesForWhereExpression(List<Attribute> attributeList) throws SQLException {
        addAllIfAbsent(attributeList, getAttributeListForExpression(getWhere()));
    }

    private void addAttributesFromLeftJoin(TableName tableName, List<Attribute> attrList) throws SQLException {
        // Visits the ON condition of every joined table after the base table, including full outer
        // and lateral joins. Joins without a left or inner ON contribute a null condition.
        for (SQLsearch_condition j : getConditionalJoinCondition()) {
            addAllIfAbsent(attrList, getAttributeListForExpression(tableName, j));
        }
    }

    private void addAttributesFromNaturalJoin(TableName tableName, List<Attribute> attrList) throws SQLException {
        // For each natural join to an object type, the index names it augments are added under the
        // base table's name, unless an equal attribute is already listed.
        for (SQLunqualified_join jNode : getUnqualifiedJoins()) {
            TableName cjName = getName((SQLjoined_table) jNode.jjtGetParent());
            MibAttribute mibAttr = mib.getMibAttribute(cjName.getObjectName());
            if (mibAttr instanceof ObjectType) {
                ObjectType ot = (ObjectType) mibAttr;
                for (String s : ot.getAugmentedIndexList()) {
                    Attribute attr = Attribute.parse(s);
                    attr.setTableName(tableName.getName());
                    if (!attrList.contains(attr)) {
                        attrList.add(attr);
                    }
                }
            }
        }
    }

    List<Attribute> getForDerivedTable() throws SQLException {
        // Order of the derived-table list: the table's own column attributes, then WHERE, inner
        // sub-select WHERE, join ON conditions and natural-join index columns, each step adding
        // only attributes not yet listed.
        List<Attribute> attributeList = new ArrayList<>();
        TableName tableName = getExtendedTableName();
        addAttributesForTable(tableName, attributeList);
        addAttributesForWhereExpression(tableName, attributeList);
        addAttributesForInnerSelectWhere(attributeList);
        addAttributesFromLeftJoin(tableName, attributeList);
        addAttributesFromNaturalJoin(tableName, attributeList);
        return attributeList;
    }

    private void addAttributesForTable(TableName tableName, List<Attribute> a) throws SQLException {
        addAllIfAbsent(a, getAttributeList(tableName));
    }

    List<Attribute> getAttributesWithoutConditionalJoins() throws SQLException {
        // Columns outside conditional joins, then every requested attribute of each full outer
        // join table, then the WHERE attributes.
        List<Attribute> attrList = new ArrayList<>(getNonConditionalJoinAttributeList());
        addAttributesForFullOuterJoin(attrList);
        addAttributesForWhereExpression(attrList);
        return attrList;
    }

    private void addAttributesForFullOuterJoin(List<Attribute> attrList) throws SQLException {
        for (TableName foj : getFullOuterJoinNameList()) {
            addAttributesForTable(foj, attrList);
        }
    }

    List<Column> getAllColumnsExceptSubSelects(ResultMetaDataImpl metaData) throws SQLException {

        List<Column> colList = new ArrayList<>();

        for (Column col : columnList) {

            List<Column.Variable> varList = col.getVariableList();
            boolean skip = false;

            for (Column.Variable var : varList) {
                if (!metaData.hasExactColumnName(var.getTableName() + "." + var.getName())) {
                    skip = true;
                    break;
                }
            }

            if (!col.isSubSelect() && !skip) {
                colList.add(col);
            }
        }
        return colList;
    }

    private boolean containedInConditionalJoin(Column col) throws SQLException {
        // True when the column belongs to any conditional-join table, by Column.isPartOfTable.
        for (TableName j : getConditionalJoinNames()) {
            if (contains(j, col)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(TableName name, Column col) {
        return col.isPartOfTable(name);
    }

    private List<Attribute> getNonConditionalJoinAttributeList() throws SQLException {
        // Same alias push-down as getAttributeList, but columns from conditional joins are left
        // out and duplicates are removed.
        List<Attribute> attrList = new ArrayList<>();
        for (Column col : columnList) {
            if (!containedInConditionalJoin(col)) {
                List<Attribute> l = col.getAttributeList();
                if (l.size() == 1) {
                    l.get(0).setAlias(col.getAlias());
                }
                addAllIfAbsent(attrList, l);
            }
        }
        return attrList;
    }

    boolean isAliasColumn(String name) throws SQLException {
        // True only for a column that has an alias and answers to the name through Column.hasName.
        for (Column c : getColumns()) {
            if (c.isAliasSet() && c.hasName(name)) {
                return true;
            }
        }
        return false;
    }

    List<Attribute> getAttributeList(TableName tableName, SQLsearch_condition... expressions) throws SQLException {
        // The table's own column attributes first, then each expression's names that belong to the
        // table, with no duplicates.
        List<Attribute> attrList = new ArrayList<>();
        addAttributesForTable(tableName, attrList);
        for (SQLsearch_condition expression : expressions) {
            addAllIfAbsent(attrList, getAttributeListForExpression(tableName, expression));
        }
        return attrList;
    }

    private static String stringValue(SimpleNode node) {
        // Assumes the node has a value; its text is used as a join type, an alias or a correlation
        // name.
        return node.jjtGetValue().toString();
    }

    private SQLtable_expression getTableExpressionNode() {
        // Start of every FROM-related lookup. It is null for a select without a table expression.
        return SQLUtils.getDirectChild(SQLUtils.getDirectChild(selectNode, SQLquery_expression.class), SQLtable_expression.class);
    }

    private List<SQLsearch_condition> getConditionalJoinCondition() throws SQLException {

        List<SQLsearch_condition> l = new ArrayList<>();

        SQLtable_expression tableExpressionNode = getTableExpressionNode();

        if (tableExpressionNode != null) {

            SQLfrom_clause fromClause = SQLUtils.getDirectChild(tableExpressionNode, SQLfrom_clause.class);
            SQLtable_reference_list tableReferenceList = SQLUtils.getDirectChild(fromClause, SQLtable_reference_list.class);

            if (tableReferenceList != null) {
                SQLtable_reference tableReference = SQLUtils.getDirectChild(tableReferenceList, SQLtable_reference.class);
                SQLtable_primary_or_joined_table tablePrimaryOrJoinedTable = SQLUtils.getDirectChild(tableReference, SQLtable_primary_or_joined_table.class);

                for (int i = 1; i < tablePrimaryOrJoinedTable.jjtGetNumChildren(); i++) {
                    l.add(getOnCondition(tablePrimaryOrJoinedTable, i));
                }
            }
        }
        return l;
    }

    private List<TableName> getFullOuterJoinNameList() throws SQLException {
        // Returns the names of the full outer joins, in join order.
        List<TableName> l = new ArrayList<>();
        SQLtable_expression tableExpressionNode = getTableExpressionNode();
        if (tableExpressionNode != null) {

            SQLfrom_clause fromClause = SQLUtils.getDirectChild(tableExpressionNode, SQLfrom_clause.class);
            SQLtable_reference_list tableReferenceList = SQLUtils.getDirectChild(fromClause, SQLtable_reference_list.class);
            if (tableReferenceList != null) {
                SQLtable_reference tableReference = SQLUtils.getDirectChild(tableReferenceList, SQLtable_reference.class);
                SQLtable_primary_or_joined_table tablePrimaryOrJoinedTable = SQLUtils.getDirectChild(tableReference, SQLtable_primary_or_joined_table.class);

                for (int i = 1; i < tablePrimaryOrJoinedTable.jjtGetNumChildren(); i++) {
                    TableName n = getFullOuterJoinName(tablePrimaryOrJoinedTable, i);
                    if (n != null) {
                        l.add(n);
                    }
                }
            }
        }
        return l;
    }

    List<TableName> getConditionalJoinNames() throws SQLException {
        // Returns one name per conditional join, in join order.
        List<TableName> l = new ArrayList<>();
        for (SQLjoined_table joinedTableNode : getConditionalJoins()) {
            l.add(getName(joinedTableNode));
        }
        return l;
    }

    SQLcross_join_lateral getCrossJoinLateral() {
        // Returns only the first lateral cross join, or null when there is none.
        List<SQLcross_join_lateral> l = new ArrayList<>();

        SQLtable_expression tableExpressionNode = getTableExpressionNode();
        if (tableExpressionNode != null) {
            SQLtable_reference_list tableReferenceListNode = SQLUtils.getDirectChild(SQLUtils.getDirectChild(tableExpressionNode, SQLfrom_clause.class), SQLtable_reference_list.class);
            if (tableReferenceListNode != null) {
                SQLtable_reference tableReferenceNode = SQLUtils.getDirectChild(tableReferenceListNode, SQLtable_reference.class);
                SQLtable_primary_or_joined_table tablePrimaryOrJoinedTableNode = SQLUtils.getDirectChild(tableReferenceNode, SQLtable_primary_or_joined_table.class);

                for (int i = 1; i < tablePrimaryOrJoinedTableNode.jjtGetNumChildren(); i++) {
                    SQLjoined_table joinedTableNode = (SQLjoined_table) tablePrimaryOrJoinedTableNode.jjtGetChild(i);
                    SQLcross_join_lateral crossJoinLateralNode = SQLUtils.getDirectChild(joinedTableNode, SQLcross_join_lateral.class);
                    if (crossJoinLateralNode != null) {
                        l.add(crossJoinLateralNode);
                    }
                }
            }
        }
        return l.isEmpty() ? null : l.get(0);
    }

    List<SQLjoined_table> getConditionalJoins() throws SQLException {
        // Conditional joins are the joined tables that are neither full outer nor lateral, so
        // natural joins count as conditional.
        List<SQLjoined_table> l = new ArrayList<>();
        SQLtable_expression tableExpressionNode = getTableExpressionNode();

        if (tableExpressionNode != null) {
            SQLtable_reference_list tableReferenceListNode = SQLUtils.getDirectChild(SQLUtils.getDirectChild(tableExpressionNode, SQLfrom_clause.class), SQLtable_reference_list.class);
            if (tableReferenceListNode != null) {
                SQLtable_reference tableReferenceNode = SQLUtils.getDirectChild(tableReferenceListNode, SQLtable_reference.class);
                SQLtable_primary_or_joined_table tablePrimaryOrJoinedTableNode = SQLUtils.getDirectChild(tableReferenceNode, SQLtable_primary_or_joined_table.class);
                for (int i = 1; i < tablePrimaryOrJoinedTableNode.jjtGetNumChildren(); i++) {
                    SQLjoined_table joinedTableNode = (SQLjoined_table) tablePrimaryOrJoinedTableNode.jjtGetChild(i);
                    SQLfullOuterJoin fullOuterJoinNode = SQLUtils.getDirectChild(joinedTableNode, SQLfullOuterJoin.class);
                    SQLcross_join_lateral crossJoinLateralNode = SQLUtils.getDirectChild(joinedTableNode, SQLcross_join_lateral.class);
                    if (fullOuterJoinNode == null && crossJoinLateralNode == null) {
                        l.add(joinedTableNode);
                    }
                }
            }
        }
        return l;
    }

    // natural joins
    private List<SQLunqualified_join> getUnqualifiedJoins() throws SQLException {
        // Collects the unqualified (natural) join nodes, skipping the other joined tables.
        List<SQLunqualified_join> l = new ArrayList<>();

        SQLtable_expression tableExpressionNode = getTableExpressionNode();
        if (tableExpressionNode != null) {

            SQLfrom_clause fromClause = SQLUtils.getDirectChild(tableExpressionNode, SQLfrom_clause.class);
            SQLtable_reference_list tableReferenceList = SQLUtils.getDirectChild(fromClause, SQLtable_reference_list.class);

            if (tableReferenceList != null) {
                SQLtable_reference tableReference = SQLUtils.getDirectChild(tableReferenceList, SQLtable_reference.class);
                SQLtable_primary_or_joined_table tablePrimaryOrJoinedTable = SQLUtils.getDirectChild(tableReference, SQLtable_primary_or_joined_table.class);

                for (int i = 1; i < tablePrimaryOrJoinedTable.jjtGetNumChildren(); i++) {
                    SQLunqualified_join j = getUnqualifiedJoin(tablePrimaryOrJoinedTable, i);
                    if (j != null) {
                        l.add(j);
                    }
                }
            }
        }
        return l;
    }

    List<SQLfullOuterJoin> getFullOuterJoin() throws SQLException {
        // Reaches the table expression through getRootNode, and also returns an empty list when
        // the from clause itself is missing.
        List<SQLfullOuterJoin> l = new ArrayList<>();

        SQLquery_expression queryExpressionNode = getRootNode();
        SQLtable_expression tableExpressionNode = SQLUtils.getDirectChild(queryExpressionNode, SQLtable_expression.class);

        if (tableExpressionNode != null) {
            SQLfrom_clause fromClauseNode = SQLUtils.getDirectChild(tableExpressionNode, SQLfrom_clause.class);

            if (fromClauseNode != null) {
                SQLtable_reference_list tableReferenceListNode = SQLUtils.getDirectChild(fromClauseNode, SQLtable_reference_list.class);

                if (tableReferenceListNode != null) {
                    SQLtable_primary_or_joined_table tablePrimaryOrJoinedTableNode = SQLUtils
                            .getDirectChild(
                                    SQLUtils.getDirectChild(tableReferenceListNode, SQLtable_reference.class),
                                    SQLtable_primary_or_joined_table.class);

                    for (int i = 1; i < tablePrimaryOrJoinedTableNode.jjtGetNumChildren(); i++) {
                        SQLfullOuterJoin fullOuterJoin = getFullOuterJoinTables(tablePrimaryOrJoinedTableNode, i);
                        if (fullOuterJoin != null) {
                            l.add(fullOuterJoin);
                        }
                    }
                }
            }
        }
        return l;
    }

    // mutators //
    void removeColumns(Map<String, ObjectName[]> capabilityMap, RPNEvaluator evaluator) throws SQLException {

        // Keeps a column unless SQLUtils.isRemoved reports its first attribute (name plus
        // namespace) as removed under the capability map. Columns with no attributes are always
        // kept. setColumns then resets the statement text to "N/A".
        List<Column> newColumns = new ArrayList<>();

        for (Column column : getColumns()) {
            if (!column.getAttributeList().isEmpty()) {
                if (!SQLUtils.isRemoved(capabilityMap, new ObjectName(column.getAttributeList().get(0).getColumnName(), column.getAttributeList().get(0).getNamespace()), evaluator)) {
                    newColumns.add(column);
                }
            } else {
                newColumns.add(column);
            }
        }
        setColumns(newColumns);
    }

    void removeJoin(TableName name) throws SQLException {

        // Removes the join child that is the same object as a conditional join whose name equals
        // the given name. For example, children [base, j1, j2] with j1 at i=1 become [base, j2].
        for (SQLjoined_table qj : getConditionalJoins()) {

            if (getName(qj).equals(name)) {

                SQLtable_expression tableExpressionNode = getTableExpressionNode();

                if (tableExpressionNode != null) {
                    SQLtable_reference_list tableReferenceListNode = SQLUtils.getDirectChild(SQLUtils.getDirectChild(tableExpressionNode, SQLfrom_clause.class), SQLtable_reference_list.class);

                    if (tableReferenceListNode != null) {
                        SQLtable_reference tableReferenceNode = SQLUtils.getDirectChild(tableReferenceListNode, SQLtable_reference.class);
                        SQLtable_primary_or_joined_table tablePrimaryOrJoinedTableNode = SQLUtils.getDirectChild(tableReferenceNode, SQLtable_primary_or_joined_table.class);
                        for (int i = 1; i < tablePrimaryOrJoinedTableNode.jjtGetNumChildren(); i++) {
                            SQLjoined_table joinedTableNode = (SQLjoined_table) tablePrimaryOrJoinedTableNode.jjtGetChild(i);
                            if (qj == joinedTableNode) {
                                // copy the children without the joined table at index i
                                Node[] n = new Node[tablePrimaryOrJoinedTableNode.children.length - 1];
                                for (int j = 0; j < i; j++) {
                                    n[j] = tablePrimaryOrJoinedTableNode.children[j];
                                }
                                for (int j = i; j < tablePrimaryOrJoinedTableNode.children.length - 1; j++) {
                                    n[j] = tablePrimaryOrJoinedTableNode.children[j + 1];
                                }
                                tablePrimaryOrJoinedTableNode.children = n;
                            }
                        }
                    }
                }
            }
        }
    }

    // getter //
    List<TableName> getJoins() throws SQLException {
        // Conditional join names come first, then full outer join names. Lateral joins are not
        // included.
        List<TableName> l = new ArrayList<>();
        for (SQLjoined_table qj : getConditionalJoins()) {
            l.add(getName(qj));
        }
        l.addAll(getFullOuterJoinNameList());
        return l;
    }

    private SQLunqualified_join getUnqualifiedJoin(SQLtable_primary_or_joined_table root, int i) throws SQLException {
        // Assumes the child at index i is a joined table and returns its natural-join part, or
        // null.
        SQLjoined_table joinedTable = (SQLjoined_table) root.jjtGetChild(i);
        return SQLUtils.getDirectChild(joinedTable, SQLunqualified_join.class);
    }

    private TableName getFullOuterJoinName(SQLtable_primary_or_joined_table root, int i) throws SQLException {

        // Returns null for a joined table that is not a full outer join.
        SQLjoined_table joinedTable = (SQLjoined_table) root.jjtGetChild(i);
        SQLfullOuterJoin fullOuterJoinName = SQLUtils.getDirectChild(joinedTable, SQLfullOuterJoin.class);

        if (fullOuterJoinName != null) {
            return getName(fullOuterJoinName);
        }
        return null;
    }

    private SQLfullOuterJoin getFullOuterJoinTables(SQLtable_primary_or_joined_table root, int i) throws SQLException {

        SQLjoined_table joinedTableNode = (SQLjoined_table) root.jjtGetChild(i);
        return SQLUtils.getDirectChild(joinedTableNode, SQLfullOuterJoin.class);
    }

    private SQLsearch_condition getOnCondition(SQLtable_primary_or_joined_table root, int i) throws SQLException {
        SQLjoined_table joinedTableNode = (SQLjoined_table) root.jjtGetChild(i);
        // A present child is always passed on, so this returns null only when that join has no
        // left or inner ON condition.
        return joinedTableNode != null ? getOnCondition(joinedTableNode) : null;
    }

    static boolean isInnerJoin(SQLjoined_table joinedTableNode) {
        // True only for a qualified join whose type text is exactly "inner"; natural and full
        // outer joins give false.
        SQLqualified_join qualifiedJoinNode = SQLUtils.getDirectChild(joinedTableNode, SQLqualified_join.class);
        return qualifiedJoinNode == null ? false : stringValue(SQLUtils.getDirectChild(qualifiedJoinNode, SQLjoin_type.class)).equals("inner");
    }

    static boolean isFullOuterJoin(SQLqualified_join qualifiedJoin) {
        SQLjoin_type joinType = SQLUtils.getDirectChild(qualifiedJoin, SQLjoin_type.class);
        return stringValue(joinType).equals("full");
    }

    static SQLsearch_condition getOnCondition(SQLjoined_table joinedTableNode) throws SQLException {
        // Returns a condition only for "left" and "inner" qualified joins that carry a join
        // specification. Every other join gives null.
        SQLsearch_condition searchConditionNode = null;
        SQLqualified_join qualifiedJoinNode = SQLUtils.getDirectChild(joinedTableNode, SQLqualified_join.class);
        if (qualifiedJoinNode != null) {
            SQLjoin_type joinType = SQLUtils.getDirectChild(qualifiedJoinNode, SQLjoin_type.class);
            SQLjoin_specification joinSpecification = SQLUtils.getDirectChild(qualifiedJoinNode, SQLjoin_specification.class);
            switch (stringValue(joinType)) {
                case "left":
                case "inner":
                    if (joinSpecification != null) {
                        SQLjoin_condition joinCondition = SQLUtils.getDirectChild(joinSpecification, SQLjoin_condition.class);
                        searchConditionNode = SQLUtils.getDirectChild(joinCondition, SQLsearch_condition.class);
                    }
                    break;
            }
        }
        return searchConditionNode;
    }

    TableName getName(SQLqualified_join qualifiedJoinNode) throws SQLException {
        // Assumes the qualified join's first child is the table primary.
        return getName((SQLtable_primary) qualifiedJoinNode.jjtGetChild(0));
    }

    TableName getName(SQLfullOuterJoin fullOuterJoinNode) throws SQLException {
        return getName((SQLtable_primary) fullOuterJoinNode.jjtGetChild(0));
    }

    TableName getName(SQLunionTable unionTableNode) throws SQLException {
        // Reads the raw, unresolved FROM name of the union's select, built through the short
        // constructor, so views are not consulted.
        return new SelectStmt(xmlHelper, mib, sqlTransformer, (SQLselect) unionTableNode.jjtGetChild(0), "N/A").getFromWithoutCheck();
    }

    TableName getName(SQLunqualified_join unqualifiedJoin) throws SQLException {
        if (unqualifiedJoin.jjtGetNumChildren() > 0) {
            // A natural join with no children gives null instead of a name.
            return getName((SQLtable_primary) unqualifiedJoin.children[0]);
        }
        return null;
    }

    TableName getName(SQLtable_primary tablePrimaryNode) throws SQLException {

        SQLcorrelation_name correlationNameNode = null;

        // The correlation name, when present, is child 1. The result text is the resolved name
        // followed by " as alias". If resolution fails, the TableName receives null.
        if (tablePrimaryNode.jjtGetNumChildren() > 1) {
            correlationNameNode = (SQLcorrelation_name) tablePrimaryNode.jjtGetChild(1);
        }
        SQLtable_or_query_name tableOrQueryNameNode = (SQLtable_or_query_name) tablePrimaryNode.jjtGetChild(0);
        return new TableName(resolveTableNameWithAlias(tableOrQueryNameNode, correlationNameNode));
    }

    TableName getName(SQLjoined_table joinedTableNode) throws SQLException {
        // Takes the table primary from whichever join form is present, checking natural, then
        // qualified, then full outer. Any other form is unsupported.
        SQLunqualified_join unqualifiedJoinNode = SQLUtils.getDirectChild(joinedTableNode, SQLunqualified_join.class);
        SQLqualified_join qualifiedJoinNode = SQLUtils.getDirectChild(joinedTableNode, SQLqualified_join.class);
        SQLfullOuterJoin fullOuterJoinNode = SQLUtils.getDirectChild(joinedTableNode, SQLfullOuterJoin.class);

        SQLtable_primary tablePrimaryNode;

        if (unqualifiedJoinNode != null) {
            tablePrimaryNode = SQLUtils.getDirectChild(unqualifiedJoinNode, SQLtable_primary.class);
        } else if (qualifiedJoinNode != null) {
            tablePrimaryNode = SQLUtils.getDirectChild(qualifiedJoinNode, SQLtable_primary.class);
        } else if (fullOuterJoinNode != null) {
            tablePrimaryNode = SQLUtils.getDirectChild(fullOuterJoinNode, SQLtable_primary.class);
        } else {
            throw new SQLFeatureNotSupportedException();
        }
        return getName(tablePrimaryNode);
    }

    private String resolveTableNameWithAlias(SQLtable_or_query_name tableOrQueryName, SQLcorrelation_name correlation_name) throws SQLException {

        // Uses the name as resolved through the Mib. getTableNameWithAlias below keeps the name as
        // written, and getFromWithoutCheck uses that instead.
        ObjectName name = SQLUtils.resolveTableName(mib, tableOrQueryName);
        if (name != null) {
            StringBuilder tableName = new StringBuilder(name.toString());
            if (correlation_name != null) {
                tableName.append(" as ").append(stringValue(correlation_name));
            }
            return tableName.toString();
        }
        return null;
    }

    private String getTableNameWithAlias(SQLtable_or_query_name tableOrQueryName, SQLcorrelation_name correlation_name) throws SQLException {
        String name = SQLUtils.getTableName(tableOrQueryName);
        if (name != null) {
            StringBuilder tableName = new StringBuilder(name);
            if (correlation_name != null) {
                tableName.append(" as ").append(stringValue(correlation_name));
            }
            return tableName.toString();
        }
        return null;
    }

    SQLsearch_condition getWhere() {
        // WHERE is returned only when the from clause has a table reference list, so a select
        // without a FROM gives null here.
        SQLtable_expression tableExpressionNode = getTableExpressionNode();

        if (tableExpressionNode != null) {

            SQLtable_reference_list tableReferenceListNode = SQLUtils.getDirectChild(SQLUtils.getDirectChild(tableExpressionNode, SQLfrom_clause.class), SQLtable_reference_list.class);

            if (tableReferenceListNode != null) {
                SQLwhere_clause whereClauseNode = SQLUtils.getDirectChild(tableExpressionNode, SQLwhere_clause.class);

                if (whereClauseNode != null) {
                    return SQLUtils.getDirectChild(whereClauseNode, SQLsearch_condition.class);
                }
            }
        }
        return null;
    }

    SQLorder_by_clause getOrderBy() {
        // ORDER BY is a direct child of the select node itself, not of the query expression.
        return SQLUtils.getDirectChild(selectNode, SQLorder_by_clause.class);
    }

    public List<TableName> getTables(Format format) throws SQLException {
        return getTables(format, FROM_TABLE | JOINED_TABLE | UNION_TABLE | COLUMN_SELECT_TABLE);
    }

    public List<TableName> getTables(Format format, int tableBitField) throws SQLException {

        List<TableName> tableNames = new ArrayList<>();

        if ((tableBitField & FROM_TABLE) > 0) {
            TableName fromName = getFrom();
            if (fromName != null) {
                tableNames.add(fromName);
            }
        }

        if ((tableBitField & JOINED_TABLE) > 0) {
            for (TableName j : getJoins()) {
                tableNames.add(j);
            }
        }

        if ((tableBitField & UNION_TABLE) > 0) {
            for (SQLunionTable union : getUnionList()) {
                SelectStmt selectStmt = new SelectStmt(xmlHelper, mib, mibStreamResource, sqlTransformer, viewMap, (SQLselect) union.jjtGetChild(0), "not available");
                tableNames.addAll(selectStmt.getTables(Format.SQL));
            }
        }

        if ((tableBitField & COLUMN_SELECT_TABLE) > 0) {
            for (Column col : columnList) {

                if (col.isSubSelect()) {

                    List<SQLselect> subSelectNodeList = SQLUtils.getList(col.node, SQLselect.class);
                    SelectStmt s = new SelectStmt(xmlHelper, mib, mibStreamResource, sqlTransformer, viewMap, subSelectNodeList.get(0), "n/a");

                    tableNames.addAll(s.getTables(format));
                }
            }
        }

        if (format == Format.MIB) {
            List<TableName> mibTableNames = new ArrayList<>();
            for (TableName tableName : tableNames) {
                TableName newTableName = new TableName(tableName.getFullyQualifiedName().replace(".", "::").replace("_", "-"));
                newTableName.setAlias(tableName.getAlias());
                mibTableNames.add(newTableName);
            }
            tableNames = mibTableNames;
        }

        return tableNames;
    }

    @Override
    public String toString() {
        // Returns the stored statement text, which may be a placeholder or null for nested
        // statements.
        return statement;
    }

    public TableName getFrom() throws SQLException {
        // Returns the first table of the FROM clause resolved through the Mib, with its alias. It
        // is null for no FROM, a derived table, or a name the Mib cannot resolve.
        SQLtable_expression tableExpressionNode = getTableExpressionNode();

        if (tableExpressionNode != null) {
            SQLfrom_clause fromClause = SQLUtils.getDirectChild(tableExpressionNode, SQLfrom_clause.class);
            SQLtable_reference_list tableReferenceList = SQLUtils.getDirectChild(fromClause, SQLtable_reference_list.class);

            if (tableReferenceList != null) {
                SQLtable_reference tableReference = SQLUtils.getDirectChild(tableReferenceList, SQLtable_reference.class);
                SQLtable_primary_or_joined_table tablePrimaryOrJoinedTable = SQLUtils.getDirectChild(tableReference, SQLtable_primary_or_joined_table.class);
                SQLtable_primary tablePrimary = SQLUtils.getDirectChild(tablePrimaryOrJoinedTable, SQLtable_primary.class);

                if (tablePrimary != null) {
                    SQLtable_or_query_name tableOrQueryName = SQLUtils.getDirectChild(tablePrimary, SQLtable_or_query_name.class);
                    SQLcorrelation_name correlationName = SQLUtils.getDirectChild(tablePrimary, SQLcorrelation_name.class);
                    String s = resolveTableNameWithAlias(tableOrQueryName, correlationName);
                    if (s != null) {
                        return new TableName(s);
                    }
                }
            }
        }
        return null;
    }

    TableName getFromWithoutCheck() throws SQLException {

        SQLtable_expression tableExpressionNode = getTableExpressionNode();

        if (tableExpressionNode != null) {
            SQLfrom_clause fromClause = SQLUtils.getDirectChild(tableExpressionNode, SQLfrom_clause.class);
            SQLtable_reference_list tableReferenceList = SQLUtils.getDirectChild(fromClause, SQLtable_reference_list.class);

            if (tableReferenceList != null) {
                SQLtable_reference tableReference = SQLUtils.getDirectChild(tableReferenceList, SQLtable_reference.class);
                SQLtable_primary_or_joined_table tablePrimaryOrJoinedTable = SQLUtils.getDirectChild(tableReference, SQLtable_primary_or_joined_table.class);
                SQLtable_primary tablePrimary = SQLUtils.getDirectChild(tablePrimaryOrJoinedTable, SQLtable_primary.class);

                if (tablePrimary != null) {
                    SQLtable_or_query_name tableOrQueryName = SQLUtils.getDirectChild(tablePrimary, SQLtable_or_query_name.class);
                    SQLcorrelation_name correlationName = SQLUtils.getDirectChild(tablePrimary, SQLcorrelation_name.class);
                    String s = getTableNameWithAlias(tableOrQueryName, correlationName);
                    if (s != null) {
                        return new TableName(s);
                    }
                }
            }
        }
        return null;
    }

    private String findTableNamespace(Attribute columnName) throws SQLException {
        // Looks for the namespace in this order: the FROM table by exact name, the joins by
        // hasName, then the extended table if it matches or the attribute is unqualified.
        // Otherwise it returns null.
        String tableName = columnName.getTableName();
        TableName fromName = getFrom();
        if (fromName != null && fromName.getName().equals(tableName)) {
            return new ObjectName(fromName.getFullyQualifiedName()).getNamespace();
        } else {
            for (TableName lf : getJoins()) {
                if (lf.hasName(tableName)) {
                    return new ObjectName(lf.getFullyQualifiedName()).getNamespace();
                }
            }
        }
        TableName from = getExtendedTableName();
        return (from != null && (from.hasName(tableName) || tableName == null))
                ? new ObjectName(from.getFullyQualifiedName()).getNamespace() : null;
    }

    boolean isAggregatorQuery() throws SQLException {
        return getAggregator() != null;
    }

    Column getAggregator() throws SQLException {
        // Returns the first column containing a count or string aggregator, searched with
        // SQLselect as the last argument. The same list is reused for both searches, so the second
        // check sees results from both.
        for (Column column : columnList) {

            List l = new ArrayList();
            SQLUtils.getAllChilds(column.node, SQLaggregatorCount.class, l, SQLselect.class);
            if (!l.isEmpty()) {
                return column;
            }

            SQLUtils.getAllChilds(column.node, SQLstringAggregator.class, l, SQLselect.class);
            if (!l.isEmpty()) {
                return column;
            }
        }
        return null;
    }

    boolean containsColumnSelect() {
        // True when any column holds a select node at any depth under it.
        return !getColummSelectWrapperList().isEmpty();
    }

    boolean containsCoalesceColumns() {
        return contains(SQLcoalesce_function.class);
    }

    boolean containsIsBitSetColumns() {
        return contains(SQLis_bit_set_function.class);
    }

    boolean containsContainsColumns() {
        return contains(SQLcontains_function.class);
    }

    private <T> boolean contains(Class<T> clazz) {
        // Unlike contains(Class...), this searches only the column nodes and not the whole query
        // expression.
        List<T> l = new ArrayList<>();
        for (Column col : columnList) {
            SQLUtils.getAllChilds(col.node, clazz, l, null);
        }
        return !l.isEmpty();
    }

    List<SQLselect> getColummSelectWrapperList() {
        List<SQLselect> l = new ArrayList<>();
        for (Column col : columnList) {
            SQLUtils.getAllChilds(col.node, SQLselect.class, l, null);
        }
        return l;
    }

    List<Attribute> getAttributeAndInnerSelectColumns() throws SQLException {
        // Select-column attributes (with sub-selects as alias attributes), then WHERE attributes
        // not already present.
        List<Attribute> attrList = new ArrayList<>();
        addAttributesForColumns(attrList);
        addAttributesForWhereExpression(attrList);
        return attrList;
    }

    String getColumnName(String attributeName) throws SQLException {

        for (Column col : getColumns()) {

            for (Attribute attribute : col.getAttributeList()) {

                if (attributeName.equals(attribute.getColumnName())) {
                    return col.isAliasSet() ? col.getAlias() : col.getColumnName();
                }
            }
        }
        return null;
    }

    SQLquery_expression getRootNode() {
        return (SQLquery_expression) selectNode.jjtGetChild(0);
    }

    SelectStmt getSelect(SQLunionTable unionNode) throws SQLException {
        // Built with a null data resource, so module loading for the union's select receives no
        // resource.
        return new SelectStmt(xmlHelper, mib, null, sqlTransformer, viewMap, SQLUtils.getDirectChild(unionNode, SQLselect.class), "not available");
    }

    List<SQLsearch_condition> getExpressionList() throws SQLException {
        // The ON conditions of conditional joins come first, with null for those without one, and
        // WHERE is always last, also possibly null.
        List<SQLsearch_condition> onExpressionList = new ArrayList<>();
        for (SQLjoined_table cj : getConditionalJoins()) {
            onExpressionList.add(getOnCondition(cj));
        }
        onExpressionList.add(getWhere());
        return onExpressionList;
    }
}
