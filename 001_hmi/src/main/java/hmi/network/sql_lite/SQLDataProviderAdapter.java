/*
 * Turns parsed SQL select statements into data requests and then evaluates the fetched data into
 * result sets. createSingleQueryRequest walks a select (views, pivots, derived tables, base
 * tables, joins, unions, sub-selects, HTTP and command-line nodes) and fills a map from Key to
 * RequestData; a NamedKey entry collects the MIB attribute names to fetch for one table. After
 * each RequestData.resultSet has been filled, evaluateSingleQueryResponse rebuilds the answer
 * recursively: it resolves the source, merges unions, full outer joins and left joins, computes
 * expression columns, then aggregates or filters and projects. Both phases read the shared
 * processor and mib fields, so setTransformer and setMib must be called first. Transfer failures
 * are mapped to SQLException subclasses by sendAndReceive and castException.
 */
package hmi.network.sql_lite;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.common.concurrent.Scheduler;
import hmi.dom.base.XmlDocHelper;
import hmi.network.base.callback.AsyncCallback;
import hmi.network.http.HttpMessage;
import hmi.network.http.tunnel.HttpTunnelMessage;
import hmi.network.mib.Mib;
import hmi.network.mib.MibAttribute;
import hmi.network.mib.MibDefinition;
import hmi.network.mib.MibException;
import hmi.network.mib.ObjectIdentifier;
import hmi.network.mib.ObjectName;
import hmi.network.mib.ObjectType;
import hmi.network.mib.Syntax;
import hmi.network.mib.table.ClientChannel;
import hmi.network.mib.table.MibMessage;
import hmi.network.mib.table.MibTable;
import hmi.network.mib.table.MibTableEntry;
import hmi.network.mib.table.Request;
import hmi.network.mib.table.RequestCallback;
import hmi.network.mib.table.RequestException;
import hmi.network.mib.table.RequestTimeoutException;
import hmi.network.mib.table.Response;
import hmi.network.mib.table.TransferException;
import hmi.network.table.snmp.ErrorPduException;

import java.io.IOException;
import java.io.StringReader;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLTimeoutException;
import java.sql.SQLTransientConnectionException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonString;
import javax.json.JsonStructure;
import javax.json.JsonValue;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.NodeList;

/**
 * Base class for the SQLDataProvider implementations.
 *
 * It builds the requests for a query and evaluates their responses:
 *
 * - HTTP access (GET and POST)
 *
 * - command line access
 *
 * - MOPS access (table requests)
 */
public abstract class SQLDataProviderAdapter implements SQLDataProvider {

    /**
     * Common type of the request map keys, so table, HTTP and command-line requests can share one
     * map.
     */
    static interface Key {
    }

    /**
     * SQLTransformer - transforms SQL Syntax Tree into a result set
     */
    SQLTransformer processor;

    /**
     * OID Lookup
     */
    Mib mib;

    /**
     * DOM Helper
     */
    final XmlDocHelper xmlHelper;

    /**
     * Shared logger; the result sets are dumped at FINE level between the evaluation steps.
     */
    private static final Logger LOGGER = Logger.getLogger("SQL.base");

    /**
     * Prefix that DefaultNamespaceContext maps to the default namespace of a DOM node, so an XPath
     * such as def:item can match elements that sit in a default namespace without a prefix.
     */
    private static final String DEFAULT_NAMESPACE_FOR_XPATH = "def";

    static final String WRITE_DATA_ON_COMMIT = "writeDataOnCommit";

    static final String DATA_ON_COMMIT_FILENAME = "dataOnCommitFilename";

    /**
     * possible keys
     */
    //
    //   O i d
    //
    static class NamedKey implements Comparable<Object>, Key {
        /**
         * Table whose attributes are requested; equality, hashing and ordering all go through this
         * name.
         */
        final ObjectName name;

        NamedKey(ObjectName name) {
            this.name = name;
        }

        /**
         * Orders by ObjectName; any key of another type compares as smaller-than, giving -1.
         */
        public int compareTo(Object o) {
            if (o instanceof NamedKey) {
                NamedKey other = (NamedKey) o;
                return name.compareTo(other.name);
            } else {
                return -1;
            }
        }

        /**
         * Consistent with equals, so getAttributeList can build a fresh NamedKey for a lookup and
         * still find the entry created earlier for the same table.
         */
        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NamedKey) {
                return name.equals(((NamedKey) obj).name);
            }
            return false;
        }

        String getNamespace() {
            return name.getNamespace();
        }

        String getName() {
            return name.getName();
        }

        ObjectName getObjectName() {
            return name;
        }
    }

    /**
     * Key of one HTTP request; GET requests carry restconfNode, POST requests carry postNode and
     * the body text. Equality and hashing use only the url, so a GET and a POST to the same url
     * share one map entry.
     */
    static class HTTPRequestKey implements Comparable<Object>, Key {
        final String url;
        final SQLhttp restconfNode;
        final SQLhttppost postNode;
        final String content;

        /**
         * GET form: a non-null restconfNode makes getRestconfMsg build a GET message.
         */
        private HTTPRequestKey(String url, SQLhttp restconfNode) {
            this.url = url;
            this.restconfNode = restconfNode;
            postNode = null;
            content = null;
        }

        /**
         * POST form: the body is the value of the char-string node, converted to text once here;
         * restconfNode stays null so getRestconfMsg chooses POST.
         */
        private HTTPRequestKey(String url, SQLhttppost httppostNode, SQLCharString content) {
            this.url = url;
            this.postNode = httppostNode;
            this.content = content.jjtGetValue().toString();
            restconfNode = null;
        }

        /**
         * Orders by url text; any other key type compares as -1.
         */
        public int compareTo(Object o) {
            if (o instanceof HTTPRequestKey) {
                HTTPRequestKey other = (HTTPRequestKey) o;
                return url.compareTo(other.url);
            } else {
                return -1;
            }
        }

        @Override
        public int hashCode() {
            return url.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof HTTPRequestKey) {
                return url.equals(((HTTPRequestKey) obj).url);
            }
            return false;
        }
    }

    /**
     * Key of one command-line request: the command words and the separate back-list words, both
     * copied to plain strings; identity uses commandList only.
     */
    static class CommandLineRequestKey implements Comparable<Object>, Key {
        final List<String> commandList = new ArrayList();
        final List<String> backList = new ArrayList();

        /**
         * Each char-string node contributes its value converted with toString, keeping the order
         * of the parsed command.
         */
        private CommandLineRequestKey(List<SQLCharString> cmdList, List<SQLCharString> backList) {
            for (SQLCharString cs : cmdList) {
                commandList.add(cs.value.toString());
            }
            for (SQLCharString cs : backList) {
                this.backList.add(cs.value.toString());
            }
        }

        /**
         * Only tells equal from unequal: 0 when both command lists are equal, 1 otherwise, and -1
         * against other key types.
         */
        @Override
        public int compareTo(Object o) {
            if (o instanceof CommandLineRequestKey) {
                CommandLineRequestKey other = (CommandLineRequestKey) o;
                return commandList.equals(other.commandList) ? 0 : 1;
            } else {
                return -1;
            }
        }

        @Override
        public int hashCode() {
            // Matches equals: two keys with the same command words land on the same map entry even
            // if their back lists differ.
            return commandList.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof CommandLineRequestKey) {
                return commandList.equals(((CommandLineRequestKey) obj).commandList);
            }
            return false;
        }

        @Override
        public String toString() {
            // Renders the command words as a bracketed list for logging.
            return Arrays.deepToString(commandList.toArray());
        }
    }

    /**
     * Per-key request state. attributeList holds the MIB attribute names to fetch for a NamedKey
     * and stays empty for HTTP and command-line keys; resultSet is filled after fetching and read
     * during evaluation.
     */
    static class RequestData {

        // OID's
        Set<ObjectName> attributeList = new HashSet<>();
        // RESTURL's
        NavigableResultSetImpl resultSet;

        @Override
        public String toString() {
            // Attribute names on the first line, then the stored result or "NULL" while it has not
            // been filled.
            final StringBuilder sb = new StringBuilder(attributeList.toString());
            sb.append("\n");
            sb.append(resultSet == null ? "NULL" : resultSet.toString());
            return sb.toString();
        }
    }

    /**
     * Pairs a union node with its evaluated result, so mergeUnionResult can check per union
     * whether duplicates are kept (UNION ALL) or dropped.
     */
    private static class UnionResult {
        NavigableResultSet result;
        SQLunionTable union;

        private UnionResult(SQLunionTable union, NavigableResultSet result) {
            this.union = union;
            this.result = result;
        }
    }

    /**
     * The helper is kept for building nested SelectStmt objects, XPath evaluation and local
     * expression evaluation.
     */
    public SQLDataProviderAdapter(XmlDocHelper xmlHelper) {
        this.xmlHelper = xmlHelper;
    }

    /**
     * The query timeout is ignored by this implementation.
     *
     * @param seconds timeout in seconds
     */
    @Override
    public void setQueryTimeout(int seconds) {
    }

    /**
     * Set SQLTransformer
     *
     * @param sqlTransformer transformer
     */
    @Override
    public final void setTransformer(SQLTransformer sqlTransformer) {
        // Stored on result sets built later so they can evaluate WHERE and ON conditions.
        this.processor = sqlTransformer;
    }

    /**
     * Get the XML helper
     *
     * @return XML helper
     */
    @Override
    public XmlDocHelper getXmlDocHelper() {
        // Returns the helper given to the constructor.
        return xmlHelper;
    }

    /**
     * Wraps each table entry in a proxy instead of copying values, so conversion to SQL types
     * happens only when a column is read; columnList sets the result's metadata.
     */
    NavigableResultSetImpl getResultSet(MibTable table, List<Attribute> columnList) throws SQLException {
        NavigableResultSetImpl rs = new NavigableResultSetImpl(columnList);
        rs.setProcessor(processor);
        for (MibTableEntry entry : table.getEntryList()) {
            rs.data.add(new MibTableEntryProxy(entry));
        }
        return rs;
    }

    /**
     * Read-only view of one MIB table row: getObject looks up the column's syntax in the row's own
     * table and converts the raw value with SQLUtils.convert2SQLType.
     */
    private static class MibTableEntryProxy extends NavigableResultSet.AbstractEntry {
        private final MibTableEntry source;

        private MibTableEntryProxy(MibTableEntry source) throws SQLException {
            this.source = source;
        }

        @Override
        public <T> T getObject(String columnName, Class<T> type) throws SQLException {
            // The column must exist in the source table; the syntax decides which SQL type the raw
            // value becomes.
            Syntax syntax = source.getMibTable().getAttribute(columnName).getSyntax();
            return (T) SQLUtils.convert2SQLType(source.getValue(columnName), syntax);
        }

        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder();
            // Dumps every attribute of the source table, one value per line, not just the
            // requested columns.
            for (ObjectType name : source.getMibTable().getAttributes()) {
                buf.append(source.getValue(name.getName()));
                buf.append("\n");
            }
            return buf.toString();
        }

        @Override
        public int size() {
            // Counts the attributes of the whole source table, independent of the result's column
            // list.
            return source.getMibTable().getAttributes().length;
        }

    }

    /**
     * create mops request from single table statement to be fetched via the network connection or locally.
     */
    private void createSingleBaseTableRequest(Mib mib, SelectStmt selectStmt, TableName name, Map<? extends Key, RequestData> requestMap) throws SQLException {

        //--- Get Table From MibLib
        Set<ObjectName> attributeList = getAttributeList(name.getObjectName(), requestMap);

        //--- Scan Referenced Attributes
        for (Attribute s : selectStmt.getAttributeList()) {
            // Collects select-list columns that belong to the FROM table into the table's shared
            // attribute set; the set lives inside requestMap, so later passes for the same table
            // add to it.
            if (s.isPartOfTable(selectStmt.getFrom())) {
                attributeList.add(new ObjectName(s.getColumnName(), s.getNamespace()));
            }
        }

        //--- handle *
        if (selectStmt.isStarRequest()) {
            // A star request fetches every leaf object of the table.
            MibAttribute m = mib.getMibAttribute(name.getObjectName());
            attributeList.addAll(Arrays.asList(m.getAllLeafObjectNames()));
        }

        //--- Scan For Referenced Attributes in Query
        for (String variableName : new HashSet<String>(SQLUtils.getVariables(selectStmt.getWhere()))) {
            // WHERE variables: a name qualified with another table is skipped; an unqualified one,
            // or one qualified with the FROM identifier, is re-qualified with the table name. For
            // example x.col with FROM t is ignored, while col and t.col become candidates.
            ColumnName on = ColumnName.parse(variableName);
            if (on.isTableNameSet()) {
                // no access to foreign tables
                if (!on.getTableName().equals(selectStmt.getFrom().getIdentifier())) {
                    continue;
                }
            }
            // Rebuilt with the table's own name so the leaf check below uses the bare column name.
            on = new ColumnName(on.getColumnName(), selectStmt.getFrom().getObjectName().getName());

            // parse the MibAttribute for this TableName
            MibAttribute attr = mib.getMibAttribute(selectStmt.getFrom().getFullyQualifiedName());

            // Only real leaf objects of the table are requested, so WHERE names that are aliases
            // or computed values never reach the request.
            if (isChild(on.getColumnName(), Arrays.asList(attr.getAllLeafObjects()))) {
                attributeList.add(new ObjectName(on.getColumnName(), selectStmt.getFrom().getObjectName().getNamespace()));
            }
        }

        //--- Handle sub-selects
        createExpressionRequest(mib, selectStmt.getWhere(), requestMap);

        //--- Handle unions
        for (SQLunionTable union : selectStmt.getUnionList()) {
            // Each union branch is processed as a full query and adds its own requests into the
            // same map.
            createSingleQueryRequest(mib, selectStmt.getSelect(union), requestMap);
        }
    }

    /**
     * create request from joined table statement to be fetched via the network connection or locally.
     *
     * @param selectStmt Original select statement
     * @param requestMap created requests
     * @throws SQLException if clause is not supported or object cannot be found
     */
    private static void createSingleFullOuterJoinRequest(SelectStmt selectStmt, Map<? extends Key, RequestData> requestMap) throws SQLException {
        // For every full outer join table, requests the select-list columns of that table and the
        // WHERE variables qualified with its name; unqualified WHERE variables are not added here.
        for (SQLfullOuterJoin fo : selectStmt.getFullOuterJoin()) {

            // Join Table
            TableName foName = selectStmt.getName(fo);

            // Creates the table's entry on first use, so a joined table gets a request even if no
            // column of it is referenced.
            Set<ObjectName> attributeList = getAttributeList(foName.getObjectName(), requestMap);

            // Scan Referenced Attributes
            for (Attribute s : selectStmt.getAttributeList()) {
                if (s.isPartOfTable(foName)) {
                    // Attributes are stored under the joined table's namespace, not the FROM
                    // table's.
                    attributeList.add(new ObjectName(s.getColumnName(), foName.getObjectName().getNamespace()));
                }
            }
            for (String objectName : new HashSet<String>(SQLUtils.getVariables(selectStmt.getWhere()))) {
                ColumnName on = ColumnName.parse(objectName);
                if (on.isTableNameSet() && foName.hasName(on.getTableName())) {
                    attributeList.add(new ObjectName(on.getColumnName(), foName.getObjectName().getNamespace()));
                }
            }
        }
    }

    /**
     * Create the requests for the conditional joins: scans the selected, 'ON' and 'WHERE' columns
     *
     * @param selectStmt SelectStatement
     * @param mib        Mib Lib
     * @param baseName   base table name
     * @param requestMap map for additional MopsRequests
     * @throws SQLException invalid request
     */
    private void createSingleLeftJoinRequest(Mib mib, SelectStmt selectStmt, TableName baseName, Map<? extends Key, RequestData> requestMap) throws SQLException {

        // Column names of the base table which are already requested
        final HashSet<ColumnName> refTableQueryAttributes = new HashSet<>();

        // scan for 'ON' columns table names
        for (SQLjoined_table cj : selectStmt.getConditionalJoins()) {
            // n is the joined table, onCondition its ON clause; both drive which columns are
            // requested for this join.
            TableName n = selectStmt.getName(cj);
            SQLsearch_condition onCondition = SelectStmt.getOnCondition(cj);

            // Join Table
            Set<ObjectName> attributeList = getAttributeList(n.getObjectName(), requestMap);

            // Scan Referenced Attributes
            for (Attribute s : selectStmt.getAttributeList()) {
                if (s.isPartOfTable(n)) {
                    // Select-list columns of the joined table are added with their fully qualified
                    // name.
                    attributeList.add(s.getFullyQualifiedName());
                }
            }

            // Scan for Column Names
            for (String variableName : new HashSet<String>(SQLUtils.getVariables(onCondition))) {
                // Three cases for an ON variable: qualified with this joined table, it goes to
                // this table; qualified with another table that is not the base, it goes to the
                // conditional join with that name; otherwise it is treated as a base-table column.
                // For ON a.x = b.y with base a and joined b, b.y goes to b and a.x to a.
                ColumnName on = ColumnName.parse(variableName);
                if (on.isTableNameSet() && n.hasName(on.getTableName())) {
                    attributeList.add(new ObjectName(on.getColumnName(), n.getObjectName().getNamespace()));
                } else if (on.getTableName() != null && !baseName.hasName(on.getTableName())) {
                    // Searches the other conditional joins by name; if none matches, the variable
                    // is requested nowhere.
                    for (SQLjoined_table cj1 : selectStmt.getConditionalJoins()) {
                        TableName cj1Name = selectStmt.getName(cj1);
                        if (cj1Name.getName().equals(on.getTableName())) {
                            getAttributeList(cj1Name.getObjectName(), requestMap).add(new ObjectName(on.getColumnName(), cj1Name.getObjectName().getNamespace()));
                            break;
                        }
                    }
                } else {
                    // Unqualified or base-qualified names are re-qualified with the base name
                    // before the duplicate check.
                    on = new ColumnName(on.getColumnName(), baseName.getName());
                    // Each base column is added once across all joins, and alias columns of the
                    // select list are skipped because they have no MIB attribute.
                    if (!refTableQueryAttributes.contains(on) && !selectStmt.isAliasColumn(on.getColumnName())) {
                        getAttributeList(baseName.getObjectName(), requestMap).add(new ObjectName(on.getColumnName(), selectStmt.getFrom().getObjectName().getNamespace()));
                        refTableQueryAttributes.add(on);
                    }
                }
            }

            /*
             * A star request fetches all leaf objects of the joined table
             */
            if (selectStmt.isStarRequest()) {
                // The joined table must be known to the MIB; otherwise the star request cannot be
                // expanded and SQLFeatureNotSupportedException is thrown.
                hmi.network.mib.Attribute attribute = mib.getAttribute(n.getObjectName());
                if (attribute == null) {
                    throw new SQLFeatureNotSupportedException();
                }
                // Leaf objects are read from either an ObjectIdentifier or an ObjectType; the cast
                // assumes one of the two.
                String[] leafObjects = attribute instanceof ObjectIdentifier ? ((ObjectIdentifier) attribute).getAllLeafObjects() : ((ObjectType) attribute).getAllLeafObjects();
                for (String s : leafObjects) {
                    getAttributeList(n.getObjectName(), requestMap).add(new ObjectName(s, n.getObjectName().getNamespace()));
                }
            }

            /*
             * Natural join will fetch the index of both tables
             */
            if (SelectStmt.isNaturalJoin(cj)) {
                // For a natural join, every augmented index name is requested from both the joined
                // and the base table, because mergeConditionalJoinResult matches rows on exactly
                // these columns.
                TableName cjName = selectStmt.getName(cj);
                hmi.network.mib.Attribute attribute = mib.getAttribute(cjName.getObjectName());
                if (attribute instanceof ObjectType) {
                    ObjectType ot = (ObjectType) attribute;
                    for (String s : ot.getAugmentedIndexList()) {
                        getAttributeList(cjName.getObjectName(), requestMap).add(new ObjectName(s, ot.getNamespace()));
                        getAttributeList(baseName.getObjectName(), requestMap).add(new ObjectName(s, baseName.getObjectName().getNamespace()));
                    }
                }
            }

            // Scan for 'Where' Column Names which refer to the joined table
            for (String objectName : new HashSet<String>(SQLUtils.getVariables(selectStmt.getWhere()))) {
                // WHERE variables qualified with the joined table are fetched too, so filtering
                // after the join can read them.
                ColumnName on = ColumnName.parse(objectName);
                if (on.isTableNameSet() && n.hasName(on.getTableName())) {
                    attributeList.add(new ObjectName(on.getColumnName(), n.getObjectName().getNamespace()));
                }
            }
            // Sub-selects inside the ON condition need their own requests before they can be
            // evaluated during merging.
            createExpressionRequest(mib, onCondition, requestMap);
        }
    }

    /**
     * Finds the sub-select nodes below the condition with SQLUtils.getAllChilds and requests each
     * as a query of its own; a null condition adds nothing.
     */
    private void createExpressionRequest(Mib mib, SQLsearch_condition expression, Map<? extends Key, RequestData> requestMap) throws SQLException {
        if (expression != null) {
            List<SQLselect> subqueryList = new ArrayList<>();
            SQLUtils.getAllChilds(expression, SQLselect.class, subqueryList, SQLselect.class);
            for (SQLselect selectNode : subqueryList) {
                // The nested statement has no processor and the fixed alias "internal"; it is only
                // used to collect requests.
                SelectStmt select = new SelectStmt(xmlHelper, mib, null, selectNode, "internal");
                createSingleQueryRequest(mib, select, requestMap);
            }
        }
    }

    /**
     * Create all requests for a subquery
     *
     * @param selectStmt corresponding select statement
     * @throws SQLException if clause is not supported
     */
    void createSingleQueryRequest(Mib mib, SelectStmt selectStmt, Map<? extends Key, RequestData> requestMap) throws SQLException {
        // The first non-null case decides the path: view, then pivot, then derived table, then
        // plain base table. HTTP and command-line nodes are checked afterwards on every path.
        SelectStmt viewSelect = selectStmt.getViewSelect();
        SelectStmt pivotQuery = selectStmt.getPivotSelect();
        SelectStmt derivedTableQuery = selectStmt.getDerivedTableSelectStmt();
        TableName baseTableName = selectStmt.getFromWithoutCheck();

        if (viewSelect != null) {
            // RECURSION
            createSingleQueryRequest(mib, viewSelect, requestMap);
        } else if (pivotQuery != null) {
            // RECURSION
            createSingleQueryRequest(mib, pivotQuery, requestMap);
            // A pivot may carry a second select whose result adds columns; it needs its own
            // requests.
            SelectStmt pivot2Select = selectStmt.getPivot2Select();
            if (pivot2Select != null) {
                createSingleQueryRequest(mib, pivot2Select, requestMap);
            }
        } else if (derivedTableQuery != null) {
            // RECURSION Derived Table
            createSingleQueryRequest(mib, derivedTableQuery, requestMap);
            // FULL OUTER JOIN
            createSingleFullOuterJoinRequest(selectStmt, requestMap);
            // LEFT JOIN
            createSingleLeftJoinRequest(mib, selectStmt, derivedTableQuery.getFrom(), requestMap);
        } else if (baseTableName != null) {
            // Re-read with the checking getter now that a base table is known to exist.
            baseTableName = selectStmt.getFrom();
            // BASETABLE
            createSingleBaseTableRequest(mib, selectStmt, baseTableName, requestMap);
            // FULL OUTER JOIN
            createSingleFullOuterJoinRequest(selectStmt, requestMap);
            // LEFT JOIN
            createSingleLeftJoinRequest(mib, selectStmt, baseTableName, requestMap);
            // COLUMN SELECT
            if (selectStmt.containsColumnSelect()) {
                // Each sub-select in the column list is requested as a separate query under the
                // alias "n/a".
                for (SQLselect sWrapper : selectStmt.getColummSelectWrapperList()) {
                    createSingleQueryRequest(mib, new SelectStmt(xmlHelper, mib, null, sWrapper, "n/a"), requestMap);
                }
            }
        }

        // HTTP
        List<SQLhttp> httpNodeList = SQLUtils.getList(selectStmt.getRootNode(), SQLhttp.class);
        List<SQLhttppost> httppostNodeList = SQLUtils.getList(selectStmt.getRootNode(), SQLhttppost.class);
        // Exactly one HTTP node is required; with none or several no HTTP request is created.
        // Child 0 of the node is the URL.
        if (httpNodeList.size() == 1) {
            SQLhttp httpNode = httpNodeList.get(0);
            SQLurl urlNode = (SQLurl) httpNode.jjtGetChild(0);
            addToMap(requestMap, new HTTPRequestKey(urlNode.jjtGetValue().toString(), httpNode), new RequestData());
        }
        // HTTP POST
        if (httppostNodeList.size() == 1) {
            // POST node: child 0 is the URL, child 1 the body text.
            SQLhttppost httppostNode = httppostNodeList.get(0);
            SQLurl urlNode = (SQLurl) httppostNode.jjtGetChild(0);
            SQLCharString content = (SQLCharString) httppostNode.jjtGetChild(1);
            addToMap(requestMap, new HTTPRequestKey(urlNode.jjtGetValue().toString(), httppostNode, content), new RequestData());
        }

        // COMMANDLINE
        List<SQLcommandline> commandLineList = SQLUtils.getList(selectStmt.getRootNode(), SQLcommandline.class);
        // Exactly one command-line node is required. Its command words and its back-list words are
        // gathered separately; without a back list an empty list is used.
        if (commandLineList.size() == 1) {
            SQLcommandline commandLine = commandLineList.get(0);
            List<SQLCharString> charStringList = new ArrayList<>();
            SQLUtils.getAllChilds(commandLine, SQLCharString.class, charStringList, SQLbackList.class);
            List<SQLbackList> backList = SQLUtils.getList(commandLine, SQLbackList.class);
            List<SQLCharString> backStringList = backList.isEmpty() ? Collections.EMPTY_LIST : SQLUtils.getList(backList.get(0), SQLCharString.class);
            addToMap(requestMap, new CommandLineRequestKey(charStringList, backStringList), new RequestData());
        }
    }

    // true if any request asks for MIB attributes
    final boolean isMopsRequest(Map<Key, RequestData> requestMap) {
        // True as soon as one entry asks for MIB attributes; HTTP and command-line entries built
        // here never do.
        for (RequestData data : requestMap.values()) {
            if (!data.attributeList.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeQuery(List<SelectStmt> selectStmt, MibStatement.SelectCB cb) throws SQLException {
    }

    @Override
    public void execute(List<DMLStmt> dmlStmtList, MibStatement.DmlCB cb) throws SQLException {
    }

    @Override
    public void setMib(Mib mib) {
        // Used by both phases for name lookups and by resolveToAttribute.
        this.mib = mib;
    }

    @Override
    @GwtIncompatible
    public void close() throws Exception {
    }

    @Override
    public void close(AsyncCallback cb) {
        // The success callback is deferred through the scheduler, so it runs after this call
        // returns rather than inside it.
        Scheduler.get().scheduleDeferred(new OkRunnable(cb));
    }

    private static class OkRunnable implements Runnable {

        private final AsyncCallback cb;

        public OkRunnable(AsyncCallback cb) {
            this.cb = cb;
        }

        @Override
        public void run() {
            // Reports success with a null result.
            cb.onSuccess(null);
        }
    }

    /**
     * Plain linear search with equals; a null list means the value is not a child.
     */
    private static boolean isChild(String value, List<String> children) {
        if (children == null) {
            return false;
        }
        for (String s : children) {
            if (value.equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live attribute set for the table, creating and registering an empty RequestData
     * on first use; callers add names directly into the map's data. Two calls with the same name
     * return the same set.
     */
    private static Set<ObjectName> getAttributeList(ObjectName name, Map<? extends Key, RequestData> requestMap) {
        RequestData requestData = requestMap.get(new NamedKey(name));
        if (requestData == null) {
            requestData = new RequestData();
            requestData.attributeList = new HashSet<>();
            addToMap(requestMap, new NamedKey(name), requestData);
        }
        return requestData.attributeList;
    }

    /**
     * Unchecked cast so any Key can be stored in a map whose key type is a Key subtype; generics
     * are erased, so no check happens at runtime.
     */
    private static <T> void addToMap(Map<T, RequestData> map, Key key, RequestData data) {
        map.put((T) key, data);
    }

    ///// Complex SELECT's /////
    /**
     * take a view result and generate a projection from it
     *
     * @param resultSet Unfiltered table
     * @param select    select statement
     * @return Result
     * @throws SQLException Parse/Semantic error
     */
    private NavigableResultSetImpl computeFilteredViewSelect(SelectStmt select, NavigableResultSetImpl resultSet) throws SQLException {

        // we have to build the result set from the attribute list of the view because
        // it may have aliases
        List<Attribute> attributeList = new ArrayList<>();
        // A star view select takes its columns from the view result's labels and types; otherwise
        // the select's own columns are used, which may carry aliases.
        if (select.isStarRequest()) {
            ResultMetaData metaData = resultSet.getMetaData();
            for (int colIndex = 1; colIndex <= metaData.getColumnCount(); colIndex++) {
                Attribute attr = Attribute.createWithName(metaData.getColumnLabel(colIndex));
                attr.setType(metaData.getColumnType(colIndex));
                attributeList.add(attr);
            }
        } else {
            attributeList = select.getColumnsAsAttributes();
        }
        LOGGER.fine("Base\n" + resultSet.toString());
        NavigableResultSetImpl constraintResultSet;
        // compute aggregation
        if (select.isAggregatorQuery()) {
            // Aggregation works on the unfiltered view result and is given the select, so
            // filtering is left to the aggregator.
            constraintResultSet = select.getAggregator().computeAggregationResult(mib, resultSet, select, null);
        } else {
            // use selected column names as columns
            constraintResultSet = new NavigableResultSetImpl(attributeList);
            constraintResultSet.setProcessor(processor);
            // filter rows from view result
            for (NavigableResultSet.Entry entry : resultSet.getEntryList(select.getWhere(), null)) {
                NavigableResultSetImpl.EntryImpl newEntry = constraintResultSet.createAndAddEntry();
                if (select.isStarRequest()) {
                    for (Attribute a : attributeList) {
                        Object value = entry.get(a.getColumnName());
                        newEntry.setValue(a.getColumnName(), value);
                    }
                } else {
                    int colIndex = 1;
                    for (Column col : select.getColumns()) {
                        newEntry.setValue(colIndex++, col.getValue(entry));
                    }
                }
            }
        }
        LOGGER.fine("Result\n" + constraintResultSet.toString());
        return constraintResultSet;
    }

    final void processLocalRequest(final Map<Key, RequestData> requestMap, List<SelectStmt> selectList, final MibStatement.SelectCB callback) throws SQLException {
        List<NavigableResultSet> l = new ArrayList<>();
        // Only the first select is evaluated; its result is wrapped in a one-element list for
        // onOk.
        l.add(processLocalRequest(requestMap, selectList));
        callback.onOk(l);
    }

    final NavigableResultSet processLocalRequest(final Map<Key, RequestData> requestMap, List<SelectStmt> selectList) throws SQLException {
        // Evaluates the first select uncorrelated, using the data already stored in requestMap; an
        // empty list fails in List.get.
        return evaluateSingleQueryResponse(mib, selectList.get(0), null, requestMap);
    }

    /**
     * This processes restconf requests asynchronously
     */
    final void processRestconfRequest(final Map<Key, RequestData> requestMap, final List<SelectStmt> selectList, final MibStatement.SelectCB callback, ClientChannel channel, Map propInfo) throws SQLException {
        // Sends one request per key, all assumed to be HTTP keys. Each response stores its result
        // set; the response that leaves no entry without a result evaluates every select and calls
        // onOk. Each failed request calls onFailure through castException.
        for (final Object o : requestMap.keySet()) {
            HTTPRequestKey key = (HTTPRequestKey) o;
            //--- Send Request
            HttpTunnelMessage msg = getRestconfMsg(key, propInfo);
            channel.sendRequest(msg, new RequestCallback() {
                @Override
                public void onResponseReceived(Request request, Response response) {
                    try {
                        HTTPResultSet resultSet = new HTTPResultSet((HttpTunnelMessage) response.getMibMessage());
                        LOGGER.fine("Result\n" + resultSet.toString());
                        // Looked up by the key of this callback, so responses arriving in any
                        // order land on their own entry.
                        requestMap.get(key).resultSet = resultSet;
                        boolean allReceived = true;
                        // Scans all entries rather than counting, so the check holds however many
                        // keys exist.
                        for (RequestData v : requestMap.values()) {
                            if (v.resultSet == null) {
                                allReceived = false;
                            }
                        }
                        if (allReceived) {
                            List<NavigableResultSet> l = new ArrayList<>();
                            for (SelectStmt select : selectList) {
                                l.add(evaluateSingleQueryResponse(mib, select, null, requestMap));
                            }
                            callback.onOk(l);
                        }
                    } catch (SQLException ex) {
                        callback.onFailure(ex);
                    }
                }

                @Override
                public void onError(Request request, Exception exception) {
                    callOnFailure(exception, callback);
                }
            });
        }
    }

    /**
     * Execute HTTP Request
     *
     * @param requestMap    Request Map
     * @param selectList    select statements to evaluate on the responses
     * @param propInfo      property info
     * @param channel       network channel
     * @return NavigableResultSet interface
     * @throws SQLException if something is wrong
     */
    @GwtIncompatible
    final List<NavigableResultSet> processHttpRequest(final Map<Key, RequestData> requestMap, final List<SelectStmt> selectList, ClientChannel channel, Map propInfo) throws SQLException {
        // Synchronous form: requests are sent one after another and each blocks until its answer
        // arrives.
        List<NavigableResultSet> l = new ArrayList<>();
        for (final Object o : requestMap.keySet()) {
            HTTPRequestKey key = (HTTPRequestKey) o;

            //--- Send Request
            HttpTunnelMessage sendMsg = getRestconfMsg(key, propInfo);
            MibMessage rcvMsg = sendAndReceive(channel, sendMsg);

            // A failure in sending or parsing aborts the whole loop with an SQLException.
            HTTPResultSet resultSet = createHttpResultSet(rcvMsg);
            LOGGER.log(Level.FINE, "Result\n{0}", resultSet.toString());
            requestMap.get(key).resultSet = resultSet;
        }
        // The select list is evaluated once, after all responses have been stored.
        for (SelectStmt select : selectList) {
            l.add(evaluateSingleQueryResponse(mib, select, null, requestMap));
        }
        return l;
    }

    /**
     * Rebuilds a tunnel message from the raw bytes of the reply; a read failure becomes an
     * SQLException.
     */
    private static HTTPResultSet createHttpResultSet(MibMessage rcvMsg) throws SQLException {
        try {
            return new HTTPResultSet(new HttpTunnelMessage(rcvMsg.getData()));
        } catch (IOException ex) {
            throw new SQLException(ex);
        }
    }

    @GwtIncompatible
    static MibMessage sendAndReceive(ClientChannel connection, HttpTunnelMessage msg) throws SQLException {
        try {
            LOGGER.fine("Send: " + msg);
            return connection.sendAndReceive(msg);
        } catch (TransferException e) {
            if (null == e.type) {
                throw new SQLException(e);
            } else {
                switch (e.type) {
                    case HTTP_ERROR:
                        switch (e.httpStatusCode) {
                            case 401:
                                throw new SQLInvalidAuthorizationSpecException("", "28000");
                            case 429:
                                throw new SQLTransientConnectionException("", "28M01");
                            case 503:
                                throw new SQLTransientConnectionException("", "28M02");
                            default:
                                throw new SQLException(e);
                        }
                    case NOT_CONNECTED:
                        throw new SQLNonTransientConnectionException("Connection is closed", "08M13", 0);
                    default:
                        throw new SQLException(e);
                }

            }
        }
    }

    @GwtIncompatible
    static MibMessage sendAndReceive(ClientChannel connection, String data) throws SQLException {
        // Builds the message from text with SQLMopsDataProvider.createMopMessage, then follows the
        // same error mapping.
        HttpTunnelMessage msg = SQLMopsDataProvider.createMopMessage(data);
        return sendAndReceive(connection, msg);
    }

    /**
     * @param mib        The mib
     * @param select     Original Query
     * @param outerRow   For correlated queries
     * @param requestMap map containing attribute names and oid's
     * @return aggregated table
     * @throws SQLException illegal states
     */
    NavigableResultSetImpl evaluateSingleQueryResponse(Mib mib, SelectStmt select, NavigableResultSet.Entry outerRow, Map<? extends Key, RequestData> requestMap) throws SQLException {

        // Recursive evaluation of one select against the fetched data. outerRow is non-null only
        // for correlated sub-selects and reaches the pivot, union and aggregation steps.
        NavigableResultSetImpl resultSet;
        // A view is evaluated first and then filtered and projected by the outer select; the other
        // steps below are not applied to it.
        SelectStmt viewSelect = select.getViewSelect();
        // Single or set of single selects
        if (viewSelect != null) {
            // from (view) select from basetable
            // aggregation possible
            resultSet = evaluateSingleQueryResponse(mib, viewSelect, null, requestMap);
            LOGGER.fine("Base result: " + resultSet.toString());
            resultSet = computeFilteredViewSelect(select, resultSet);
        }
        // Database Result Paths
        else {
            // create database result sets
            if (select.isPivotQuery()) {
                // Pivot queries transpose their inner result and skip the base-table steps.
                resultSet = computePivotTable(mib, select, outerRow, requestMap);
            } else {
                TableName baseTableName = select.getFrom();
                SelectStmt derivedSelect = select.getDerivedTableSelectStmt();
                // Source choice in order: derived table, HTTP, command line, MIB base table, and
                // finally a select without FROM evaluated locally.
                if (derivedSelect != null) {
                    // or a derived select
                    resultSet = computeDerivedTable(mib, select, requestMap);
                } else if (select.isHTTP()) {
                    // HTTP and command-line paths read the first key of the map, so they assume
                    // the map holds only that request.
                    resultSet = processHTTP((Map<HTTPRequestKey, RequestData>) requestMap, select);
                } else if (select.isCommandLine()) {
                    resultSet = processCommandline((Map<CommandLineRequestKey, RequestData>) requestMap, select);
                } else if (baseTableName != null) {
                    // Rows come from the result stored under the FROM table's NamedKey. Unless the
                    // query is a star or aggregate query, computed columns are added right away so
                    // later steps can read them by name.
                    resultSet = generateSingleTableResultSet(mib, getMopsResultSet(select, baseTableName.getObjectName().getName(), requestMap), select);
                    if (canContainExpressionColumns(select)) {
                        NavigableResultSetImpl newResult = new NavigableResultSetImpl(select.getForBaseTable((ResultMetaDataImpl) resultSet.getMetaData()));
                        List<Column> destColumnList = select.getAllColumnsExceptSubSelects((ResultMetaDataImpl) resultSet.getMetaData());
                        resultSet = computeColumnExpressions(newResult, destColumnList, resultSet);
                    }
                } else {
                    // select without from:
                    resultSet = generateLocalResultSet(select);
                }

                LOGGER.fine("Base result: " + resultSet.toString());

                // Queries using json_each, json_typeof, json_object_keys or xmldata return the
                // built result as it is, without lateral joins, merging, aggregation or filtering.
                if (!select.contains(SQLjson_each.class, SQLjson_typeof.class, SQLjson_object_keys.class, SQLxmldata.class)) {
                    SQLcross_join_lateral crossJoinLateralNode = select.getCrossJoinLateral();
                    if (crossJoinLateralNode != null) {
                        // A cross join lateral replaces the rows with those produced from the
                        // first row's JSON.
                        resultSet = computeCrossJoinLateral(crossJoinLateralNode, select, resultSet);
                    }
                    // if we have 'json_array_elements function' don't support joins, union, full join
                    if (!select.contains(SQLjson_array_elements_function.class)) {
                        // UNION, FULL OUTER JOIN, LEFT JOIN
                        resultSet = mergeReferencedTables(select, mib, outerRow, requestMap, resultSet);
                    }

                    // Aggregation replaces filtering and projection; the aggregator receives
                    // outerRow for correlated queries.
                    if (select.isAggregatorQuery()) {
                        resultSet = select.getAggregator().computeAggregationResult(mib, resultSet, select, outerRow);
                    } else {
                        // this will change the column information
                        if (select.containsColumnSelect()) {
                            // Column sub-selects are evaluated per row first, because they change
                            // the columns the projection reads.
                            resultSet = computeColumnSelect(mib, select, resultSet, requestMap);
                        }
                        // Scalar sub-selects in WHERE are evaluated and their values stored in the
                        // parse tree before computeFilteredSelect applies the WHERE condition.
                        evaluateExpressionResponse(mib, select.getWhere(), requestMap);

                        // filters the rows and computes the projection
                        resultSet = computeFilteredSelect(select, resultSet);
                    }
                }
            }
        }
        return resultSet;
    }

    /**
     * @param requestMap map containing the HTTP request and its result
     * @param select     select statement
     * @return result
     * @throws SQLException on error
     */
    private NavigableResultSetImpl processHTTP(Map<HTTPRequestKey, RequestData> requestMap, SelectStmt select) throws SQLException {
        // Takes the first key of the map and projects its stored result to the inner select's
        // columns. Then a lateral join, or exactly one json_to_recordset, json_typeof or xmldata
        // call, reshapes the rows.
        HTTPRequestKey name = requestMap.keySet().iterator().next();
        NavigableResultSetImpl resultSet = getInnerResultSet(requestMap.get(name).resultSet, select);
        SQLcross_join_lateral crossJoinLateralNode = select.getCrossJoinLateral();
        if (crossJoinLateralNode != null) {
            resultSet = computeCrossJoinLateral(crossJoinLateralNode, select, resultSet);
        } else if (crossJoinLateralNode != null) {
            resultSet = computeCrossJoinLateral(crossJoinLateralNode, select, resultSet);
        } else {
            List<SQLjson_to_recordset_function> json2RecordsetList = SQLUtils.getList(select.getRootNode(), SQLjson_to_recordset_function.class);
            List<SQLjson_typeof> jsonTypeofList = SQLUtils.getList(select.getRootNode(), SQLjson_typeof.class);
            List<SQLxmldata> xmlDataList = SQLUtils.getList(select.getRootNode(), SQLxmldata.class);

            // json_to_recordset: the value expression is evaluated on the first row and must yield
            // a JSON array of objects; each object becomes one row with the columns built by
            // createMetaData.
            if (json2RecordsetList.size() == 1) {
                SQLvalue_expression valueExpressionNode = SQLUtils.getDirectChild(json2RecordsetList.get(0), SQLvalue_expression.class);

                JsonStructure jsonData = (JsonStructure) new Expression(resultSet.getFirstEntry()).evaluateValueExpression(valueExpressionNode);

                resultSet = new NavigableResultSetImpl(createMetaData(select));
                initDataFromJsonArray(resultSet, (JsonArray) jsonData);
            } else if (jsonTypeofList.size() == 1) {
                SQLvalue_expression valueExpressionNode = SQLUtils.getDirectChild(jsonTypeofList.get(0), SQLvalue_expression.class);

                // json_typeof: the first row's expression must yield a JSON object; the result is
                // one row with its type name.
                JsonObject jsonData = (JsonObject) new Expression(resultSet.getFirstEntry()).evaluateValueExpression(valueExpressionNode);

                resultSet = new NavigableResultSetImpl(createMetaData(select));
                initDataForJsonTypeof(resultSet, jsonData);
            } else if (xmlDataList.size() == 1) {
                resultSet = processXmlData(select, resultSet, xmlDataList);
            }
        }
        return resultSet;
    }

    private NavigableResultSetImpl processCommandline(Map<CommandLineRequestKey, RequestData> requestMap, SelectStmt select) throws SQLException {
        // Same pattern as processHTTP for command-line output: first key, inner projection, then
        // lateral join, textarea_to_recordset or xmldata.
        CommandLineRequestKey name = requestMap.keySet().iterator().next();
        NavigableResultSetImpl resultSet = getInnerResultSet(requestMap.get(name).resultSet, select);
        SQLcross_join_lateral crossJoinLateralNode = select.getCrossJoinLateral();
        if (crossJoinLateralNode != null) {
            resultSet = computeCrossJoinLateral(crossJoinLateralNode, select, resultSet);
        } else if (crossJoinLateralNode != null) {
            resultSet = computeCrossJoinLateral(crossJoinLateralNode, select, resultSet);
        } else {
            List<SQLtextarea_to_recordset_function> textAreaToRecordset = SQLUtils.getList(select.getRootNode(), SQLtextarea_to_recordset_function.class);
            List<SQLxmldata> xmlDataList = SQLUtils.getList(select.getRootNode(), SQLxmldata.class);

            // textarea_to_recordset: the expression on the first row must yield a JSON array of
            // objects, turned into rows like json_to_recordset.
            if (textAreaToRecordset.size() == 1) {
                SQLvalue_expression valueExpressionNode = SQLUtils.getDirectChild(textAreaToRecordset.get(0), SQLvalue_expression.class);

                JsonStructure jsonData = (JsonStructure) new Expression(resultSet.getFirstEntry()).evaluateValueExpression(valueExpressionNode);

                resultSet = new NavigableResultSetImpl(createMetaData(select));
                initDataFromJsonArray(resultSet, (JsonArray) jsonData);
            } else if (xmlDataList.size() == 1) {
                resultSet = processXmlData(select, resultSet, xmlDataList);
            }
        }
        return resultSet;
    }

    private NavigableResultSetImpl processXmlData(SelectStmt select, NavigableResultSetImpl resultSet, List<SQLxmldata> xmlDataList) throws SQLException {
        // The first derived column of the select list is evaluated on the first row and must yield
        // a DOM node; the xmldata definition then turns matching nodes into rows.
        SQLquery_expression queryExpressionNode = select.getRootNode();
        SQLselect_list selectListNode = SQLUtils.getDirectChild(queryExpressionNode, SQLselect_list.class);
        SQLselect_sublist selectSubListNode = SQLUtils.getDirectChild(selectListNode, SQLselect_sublist.class);
        SQLderived_column derivedColumnNode = SQLUtils.getDirectChild(selectSubListNode, SQLderived_column.class);
        Object value = new Expression(resultSet.getFirstEntry()).evaluateDerivedColumn(derivedColumnNode);
        org.w3c.dom.Node data = (org.w3c.dom.Node) value;
        resultSet = new NavigableResultSetImpl(createMetaData(select));
        initDataForXMLdata(xmlDataList.get(0), resultSet, data);
        return resultSet;
    }

    /**
     * throw away unnecessary columns
     *
     * @param resultSet raw result
     * @param select    select statement
     * @return result with the columns of the inner select
     * @throws SQLException on error
     */
    private NavigableResultSetImpl getInnerResultSet(NavigableResultSetImpl resultSet, SelectStmt select) throws SQLException {
        // Only the first row of the raw result is used; an HTTP or command-line reply is treated
        // as a single row.
        NavigableResultSetImpl.EntryImpl entry = (NavigableResultSetImpl.EntryImpl) resultSet.getFirstEntry();

        // only for <code>SQLhttp</code> or <code>commandline</code>
        select = getInnerSelect(select);

        NavigableResultSetImpl innerResultSet;
        // Non-star selects get a new one-row result holding each inner column's value; a star
        // select returns the raw result unchanged.
        if (!select.isStarRequest()) {
            innerResultSet = new NavigableResultSetImpl(select.getAttributes());
            NavigableResultSetImpl.EntryImpl newEntry = innerResultSet.createAndAddEntry();
            int index = 1;
            for (Column col : select.getColumns()) {
                Object value = col.getValue(entry);
                newEntry.setValue(index++, value);
            }
        } else {
            innerResultSet = resultSet;
        }
        return innerResultSet;
    }

    /**
     * get the inner select. This is needed for http and commandline since their nodes are children of derived tables
     *
     * @param selectStmt select statement
     * @return inner select, or the given one if there is none
     * @throws SQLException on error
     */
    private SelectStmt getInnerSelect(SelectStmt selectStmt) throws SQLException {
        // An HTTP node is preferred over a command-line node; each counts only when exactly one
        // exists, otherwise the select is returned unchanged.
        List<SQLhttp> httpNodeList = SQLUtils.getList(selectStmt.getRootNode(), SQLhttp.class);
        List<SQLcommandline> commandNodeList = SQLUtils.getList(selectStmt.getRootNode(), SQLcommandline.class);
        if (httpNodeList.size() == 1) {
            selectStmt = getInnerSelect(httpNodeList.get(0).parent, selectStmt);
        } else if (commandNodeList.size() == 1) {
            selectStmt = getInnerSelect(commandNodeList.get(0).parent, selectStmt);
        }
        return selectStmt;
    }

    private SelectStmt getInnerSelect(Node parent, SelectStmt selectStmt) throws SQLException {
        String tableAlias = null;
        // Walks the fixed chain of parents from the table-name node up to its SQLselect; every
        // cast assumes the grammar's shape and fails otherwise. Other parent types return the
        // given select.
        if (parent instanceof SQLtable_or_query_name) {
            SQLtable_or_query_name tableOrQueryNameNode = (SQLtable_or_query_name) parent;
            SQLtable_primary tablePrimaryNode = (SQLtable_primary) tableOrQueryNameNode.parent;
            SQLtable_primary_or_joined_table tablePrimaryOrJoinedTableNode = (SQLtable_primary_or_joined_table) tablePrimaryNode.parent;
            SQLtable_reference tableReferenceNode = (SQLtable_reference) tablePrimaryOrJoinedTableNode.parent;
            SQLtable_reference_list tableReferenceListNode = (SQLtable_reference_list) tableReferenceNode.parent;
            SQLfrom_clause fromClauseNode = (SQLfrom_clause) tableReferenceListNode.parent;
            SQLtable_expression tableExpressionNode = (SQLtable_expression) fromClauseNode.parent;
            SQLquery_expression queryExpressionNode = (SQLquery_expression) tableExpressionNode.parent;
            SQLselect selectNode = (SQLselect) queryExpressionNode.parent;
            if (selectNode.parent instanceof SQLderived_table) {
                SQLderived_table derivedTableNode = (SQLderived_table) selectNode.parent;
                // A derived table with two children carries an alias in its second child, used as
                // the inner select's table alias.
                if (derivedTableNode.jjtGetNumChildren() == 2) {
                    // has alias
                    SQLcorrelation_name correlationNameNode = (SQLcorrelation_name) derivedTableNode.jjtGetChild(1);
                    tableAlias = correlationNameNode.jjtGetValue().toString();
                }
            }
            // The inner select gets the processor, so its columns can be evaluated on the reply
            // row.
            selectStmt = new SelectStmt(xmlHelper, mib, processor, selectNode, tableAlias);
        }
        return selectStmt;
    }

    private static ResultMetaDataImpl createJsonObjectKeyMetaData() throws SQLException {
        // json_object_keys results have one column with that label.
        return new ResultMetaDataImpl(Attribute.createFromAlias("json_object_keys"));
    }

    private static ResultMetaDataImpl createJsonTypeofMetaData() throws SQLException {
        // json_typeof results have one column with that label.
        return new ResultMetaDataImpl(Attribute.createFromAlias("json_typeof"));
    }

    private static ResultMetaDataImpl createJsonEachMetaData() throws SQLException {
        // json_each results have two columns, key and value.
        return new ResultMetaDataImpl(Attribute.createFromAlias("key"), Attribute.createFromAlias("value"));
    }

    /**
     * Create metadata for Json2Recordset
     *
     * @param recordStructureNode node
     * @return result
     * @throws SQLException on parse errors
     */
    static ResultMetaDataImpl createRecordStructureMetaData(SQLrecord_structure recordStructureNode) throws SQLException {
        // The record-structure node's value is the table name; each child column holds a String[]
        // of name and type. A column (id, INTEGER) becomes attribute id of that table with type
        // "integer", lowercased before setType.
        List<ResultMetaDataImpl.ColInfo> colList = new ArrayList<>();

        String tableName = recordStructureNode.jjtGetValue().toString();
        for (int i = 0; i < recordStructureNode.jjtGetNumChildren(); i++) {
            SQLcolumn column = (SQLcolumn) recordStructureNode.jjtGetChild(i);
            //--- name, type
            String[] colInfo = (String[]) column.jjtGetValue();
            Attribute attr = Attribute.createWithTableName(colInfo[0], tableName);
            attr.setType(colInfo[1].toLowerCase());
            colList.add(new ResultMetaDataImpl.ColInfo(attr));
        }
        return new ResultMetaDataImpl(colList.toArray(new ResultMetaDataImpl.ColInfo[colList.size()]));
    }

    /**
     * Each xml column's first child holds its name, either as the node value or, when that is
     * null, in a char-string child; the type is the column node's value lowercased.
     */
    private static ResultMetaDataImpl createXmlMetaData(SQLxml_columns recordStructureNode) throws SQLException {
        List<ResultMetaDataImpl.ColInfo> colList = new ArrayList<>();

        for (int i = 0; i < recordStructureNode.jjtGetNumChildren(); i++) {
            SQLxml_column columnNode = (SQLxml_column) recordStructureNode.jjtGetChild(i);
            SQLxml_column_name colNameNode = (SQLxml_column_name) columnNode.jjtGetChild(0);
            Attribute attr = Attribute.createWithName(colNameNode.jjtGetValue() == null ? ((SQLCharString) colNameNode.jjtGetChild(0)).jjtGetValue().toString() : colNameNode.jjtGetValue().toString());
            String type = columnNode.jjtGetValue().toString().toLowerCase();
            attr.setType(type);
            colList.add(new ResultMetaDataImpl.ColInfo(attr));
        }
        return new ResultMetaDataImpl(colList.toArray(new ResultMetaDataImpl.ColInfo[colList.size()]));
    }

    /**
     * Create the metadata for the result of the given select.
     *
     * @param select SQLQueryExpression
     * @return metadata
     * @throws SQLException on parse errors
     */
    private static ResultMetaData createMetaData(SelectStmt select) throws SQLException {
        // Picks the metadata source in order: xml columns, record structure, json_each,
        // json_typeof, json_object_keys; each counts only when exactly one such node exists.
        List<ResultMetaDataImpl.ColInfo> colList = new ArrayList<>();

        ResultMetaData metaData;
        SQLselect_list selectList = (SQLselect_list) select.getRootNode().jjtGetChild(0);
        SimpleNode node = (SimpleNode) selectList.jjtGetChild(0);

        List<SQLxml_columns> xmlColumnList = SQLUtils.getList(select.getRootNode(), SQLxml_columns.class);
        List<SQLrecord_structure> recordStructureNodeList = SQLUtils.getList(select.getRootNode(), SQLrecord_structure.class);
        List<SQLjson_each> jsonEachNodeList = SQLUtils.getList(select.getRootNode(), SQLjson_each.class);
        List<SQLjson_typeof> jsonTypeofList = SQLUtils.getList(select.getRootNode(), SQLjson_typeof.class);
        List<SQLjson_object_keys> jsonObjectKeyList = SQLUtils.getList(select.getRootNode(), SQLjson_object_keys.class);
        if (xmlColumnList.size() == 1) {
            metaData = createXmlMetaData(xmlColumnList.get(0));
        } else if (recordStructureNodeList.size() == 1) {
            metaData = createRecordStructureMetaData(recordStructureNodeList.get(0));
        } else if (jsonEachNodeList.size() == 1) {
            metaData = createJsonEachMetaData();
        } else if (jsonTypeofList.size() == 1) {
            metaData = createJsonTypeofMetaData();
        } else if (jsonObjectKeyList.size() == 1) {
            metaData = createJsonObjectKeyMetaData();
        } else {
            // Plain selects need a select sublist as the first child of the select list; their
            // columns are named by each column's identifier.
            if (!(node instanceof SQLselect_sublist)) {
                throw new SQLFeatureNotSupportedException("Node not supported: " + node);
            }
            for (Column column : select.getColumns()) {
                colList.add(new ResultMetaDataImpl.ColInfo(Attribute.createWithName(column.getIdentifier())));
            }
            metaData = new ResultMetaDataImpl(colList.toArray(new ResultMetaDataImpl.ColInfo[colList.size()]));
        }
        return metaData;
    }

    /**
     * Compute a cross join lateral, either with textarea_to_recordset or json_to_recordset
     *
     * @param crossJoinLateralNode instance
     * @param select               select statement
     * @param resultSet            base result
     * @return Result
     * @throws SQLException on error
     */
    private NavigableResultSetImpl computeCrossJoinLateral(SQLcross_join_lateral crossJoinLateralNode, SelectStmt select, NavigableResultSetImpl resultSet) throws SQLException {
        // The first child of the lateral node decides: textarea_to_recordset goes to
        // processTextarea2Recordset, anything else is handled as json_to_recordset.
        Node node = crossJoinLateralNode.jjtGetChild(0);
        return node instanceof SQLtextarea_to_recordset_function ? processTextarea2Recordset(node, crossJoinLateralNode, resultSet) : processJson2Recordset(crossJoinLateralNode, resultSet);
    }

    private NavigableResultSetImpl processJson2Recordset(SQLcross_join_lateral crossJoinLateralNode, NavigableResultSetImpl resultSet) throws SQLException {

        // Child 0 is the function with its value expression, child 1 the record structure giving
        // the output columns.
        SQLjson_to_recordset_function jsonToRecordSsetFunctionNode = (SQLjson_to_recordset_function) crossJoinLateralNode.jjtGetChild(0);
        SQLvalue_expression valueExpressionNode = (SQLvalue_expression) jsonToRecordSsetFunctionNode.jjtGetChild(0);
        SQLrecord_structure recordStructureNode = (SQLrecord_structure) crossJoinLateralNode.jjtGetChild(1);

        LOGGER.fine("Base Result\n" + resultSet.toString());
        // The expression is evaluated on the first row only; a JSON array becomes one row per
        // object, and any other JSON value is rejected as unsupported.
        JsonStructure jsonData = (JsonStructure) new Expression(resultSet.getFirstEntry()).evaluateValueExpression(valueExpressionNode);
        resultSet = new NavigableResultSetImpl(createRecordStructureMetaData(recordStructureNode));
        if (jsonData instanceof JsonArray) {
            initDataFromJsonArray(resultSet, (JsonArray) jsonData);
        } else {
            throw new SQLFeatureNotSupportedException();
        }
        LOGGER.fine("RecordResultSet\n" + resultSet.toString());
        return resultSet;
    }

    NavigableResultSetImpl processTextarea2Recordset(Node node, SQLcross_join_lateral crossJoinLateralNode, NavigableResultSetImpl resultSet) throws SQLException {
        // Throws here; the method is package-private and not final, so a subclass in this package
        // may override it.
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * take a full join result and generate a projection from it. There is potentially
     * a column 'table.*'
     *
     * @param resultSet unfiltered result
     * @param select    Select statement
     * @return projection
     * @throws SQLException problems with result
     */
    private NavigableResultSetImpl computeFilteredSelect(SelectStmt select, NavigableResultSetImpl resultSet) throws SQLException {
        // Results of json_each, json_typeof, json_object_keys and xmldata are already final and
        // pass through unfiltered.
        if (select.contains(SQLjson_each.class, SQLjson_typeof.class, SQLjson_object_keys.class, SQLxmldata.class)) {
            return resultSet;
        }

        // we have to build the result set from the attribute list of the view because
        // it may have aliases
        List<Attribute> l = new ArrayList<>();
        // A star select expands to the full attribute list derived from the current metadata.
        if (select.isStarRequest()) {
            select.getFullAttributeList(l, resultSet.getMetaData());
        } else {
            ResultMetaData metaData = resultSet.getMetaData();

            int colIndex = 1;
            // Each column becomes an attribute with name, table and alias; a type of Types.OTHER
            // means none was given, and then the base column at the same position supplies it. The
            // third column without a type takes the base type of column 3 if the base has at least
            // 3 columns.
            for (Column column : select.columnList) {
                Attribute attr = Attribute.createWithAlias(column.getColumnName(), column.getTableName(), column.getAlias());
                // without an explicit type, the type of the base column is used
                attr.setType(column.getType());
                if (attr.getType() == Types.OTHER) {
                    if (metaData.getColumnCount() >= colIndex) {
                        attr.setType(metaData.getColumnType(colIndex));
                    }
                }
                attr.setWritable(column.isWritable());
                attr.setSyntax(column.getSyntax());
                l.add(attr);
                colIndex++;
            }
        }
        LOGGER.fine("Base\n" + resultSet.toString());
        NavigableResultSetImpl constraintResultSet = new NavigableResultSetImpl(l);
        constraintResultSet.setProcessor(processor);
        int rowCount = 0;
        // Normal path: rows matching WHERE are copied; star rows by label, other rows by each
        // column's identifier.
        if (!select.isJsonArrayElementsRequest() && !select.isJsonArrayElementsTextRequest()) {
            // filter rows from view result
            for (NavigableResultSet.Entry entry : resultSet.getEntryList(select.getWhere(), null)) {
                NavigableResultSetImpl.EntryImpl newEntry = constraintResultSet.createAndAddEntry();
                if (select.isStarRequest()) {
                    for (Attribute a : l) {
                        Object value = entry.get(a.getColumnLabel());
                        newEntry.setValue(a.getColumnLabel(), value);
                    }
                } else {
                    int colIndex = 1;
                    for (Column col : select.getColumns()) {
                        String name = col.getIdentifier2();
                        Object result = entry.get(name);
                        // this is a joined table with json functions keys(n), value(n)
                        if (result instanceof List && !(result instanceof JsonArray)) {
                            result = ((List) result).get(rowCount);
                        }
                        newEntry.setValue(colIndex++, result);
                    }
                }
                rowCount++;
            }
        } else {
            // json_array_elements path: reads the first row by moving the cursor, and the longest
            // ArrayList value sets the row count, at least 1 when the row has columns. Lists
            // [a,b,c] and scalar 5 give 3 rows with 5 repeated; WHERE is not applied.
            boolean hasNext = resultSet.next();
            if (hasNext) {
                for (int colIndex = 1; colIndex <= resultSet.getMetaData().getColumnCount(); colIndex++) {
                    Object value = resultSet.getObject(colIndex, Object.class);
                    if (value instanceof ArrayList) {
                        rowCount = Math.max(rowCount, ((ArrayList)value).size());
                    }
                    else {
                        rowCount = Math.max(rowCount, 1);
                    }
                }
            }
            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                NavigableResultSetImpl.EntryImpl newEntry = constraintResultSet.createAndAddEntry();
                for (int colIndex = 1; colIndex <= select.getColumns().size(); colIndex++) {
                    // Each output row reads the first entry again and takes element rowIndex of
                    // list values.
                    Object result = resultSet.getFirstEntry().getObject(colIndex);
                    if (result instanceof List) {
                        result = ((List)result).get(rowIndex);
                    }
                    newEntry.setValue(colIndex, result);
                }
            }
        }
        return constraintResultSet;
    }

    /**
     * Create aliased result
     *
     * @param mib        Library
     * @param select     Select
     * @param requestMap Request Hash Map
     * @return Result
     * @throws SQLException SQL Problems
     */
    private NavigableResultSetImpl computeDerivedTable(Mib mib, SelectStmt select, Map<? extends Key, RequestData> requestMap) throws SQLException {
        // The derived select is evaluated uncorrelated, then its metadata gets the derived table's
        // alias so outer columns such as alias.col resolve.
        NavigableResultSetImpl derivedResultSet = evaluateSingleQueryResponse(mib, select.getDerivedTableSelectStmt(), null, requestMap);
        ((ResultMetaDataImpl) derivedResultSet.getMetaData()).setTableAlias(select.getDerivedTableName().getAlias());
        return derivedResultSet;
    }

    /**
     * Evaluate the pivot select and transpose its result. A second pivot select adds further columns.
     *
     * @param mib        Library
     * @param select     Select
     * @param outerEntry For correlated queries
     * @param requestMap Request Hash Map
     * @return Pivot Table
     * @throws SQLException SQL Problems
     */
    private NavigableResultSetImpl computePivotTable(Mib mib, SelectStmt select, NavigableResultSet.Entry outerEntry, Map<? extends Key, RequestData> requestMap) throws SQLException {
        // The pivot select is evaluated with the outer row, transposed, and optionally extended
        // with the second pivot select's columns.
        NavigableResultSetImpl baseResultSet = evaluateSingleQueryResponse(mib, select.getPivotSelect(), outerEntry, requestMap);
        NavigableResultSetImpl pivotTable = transferToPivotTable(baseResultSet);
        SelectStmt pivot2Select = select.getPivot2Select();
        if (pivot2Select != null) {
            NavigableResultSetImpl additionalResultSet = evaluateSingleQueryResponse(mib, pivot2Select, outerEntry, requestMap);
            pivotTable = mergePivotResult(select, pivotTable, additionalResultSet);
        }
        return pivotTable;
    }

    /**
     * Append the columns of the additional result to the pivot table.
     *
     * @param select                    select statement
     * @param resultSet                 base query
     * @param additionalColResultSet    additional correlated query
     * @return NavigableResultSetImpl
     * @throws SQLException             db parse error
     */
    private static NavigableResultSetImpl mergePivotResult(SelectStmt select, NavigableResultSetImpl resultSet, NavigableResultSetImpl additionalColResultSet) throws SQLException {
        // Output columns are the pivot columns by label, then the additional result's columns by
        // simple name; pivot rows are filtered by WHERE, and every kept row receives the same
        // values taken from the additional result's first row.
        List<Attribute> l = new ArrayList<>();
        LOGGER.fine("Base ResultSet: \n" + resultSet.toString());
        LOGGER.fine("Additional ResultSet: \n" + additionalColResultSet.toString());
        for (int c = 1; c <= resultSet.getMetaData().getColumnCount(); c++) {
            l.add(new PivotColumn(((ResultMetaDataImpl) resultSet.getMetaData()).getColumnLabel(c), null));
        }
        for (int c = 1; c <= additionalColResultSet.getMetaData().getColumnCount(); c++) {
            String colName = ((ResultMetaDataImpl) additionalColResultSet.getMetaData()).getColumnSimpleName(c);
            l.add(new PivotColumn(colName, null));
        }
        NavigableResultSetImpl mergedSet = new NavigableResultSetImpl(l);
        for (NavigableResultSet.Entry entry : resultSet.getEntryList(select.getWhere(), null)) {
            NavigableResultSetImpl.EntryImpl newEntry = mergedSet.createAndAddEntry(entry);
            // only the first row of the additional result is used
            for (int c = 1; c <= additionalColResultSet.getMetaData().getColumnCount(); c++) {
                String sourceColName = ((ResultMetaDataImpl) additionalColResultSet.getMetaData()).getColumnSimpleName(c);
                String destColName = ((ResultMetaDataImpl) additionalColResultSet.getMetaData()).getColumnLabel(c);
                newEntry.setValue(destColName, additionalColResultSet.getFirstEntry().getObject(sourceColName));
            }
        }
        LOGGER.fine("Final Result: \n" + mergedSet.toString());
        return mergedSet;
    }

    /**
     * for sub-selects in the column list
     *
     * @param sourceResultSet result of the outer select
     */
    private NavigableResultSetImpl computeColumnSelect(Mib mib, SelectStmt select, NavigableResultSet sourceResultSet, Map<? extends Key, RequestData> requestMap) throws SQLException {
        // Output columns are the plain attributes plus one per column sub-select. Every sub-select
        // is evaluated once per outer row with that row as outerRow, so N rows mean N evaluations
        // of each sub-select.
        NavigableResultSetImpl rs = new NavigableResultSetImpl(select.getAttributeAndInnerSelectColumns());
        for (NavigableResultSet.Entry entry : sourceResultSet.getEntryList(null)) {
            NavigableResultSetImpl.EntryImpl newEntry = rs.createAndAddEntry();
            int colIndex = 1;
            for (Column col : select.getColumns()) {
                Object value;
                if (col.isSubSelect()) {
                    List<SQLselect> selectNodeList = SQLUtils.getList(col.node, SQLselect.class);
                    // Only the first select node under the column is evaluated.
                    SQLselect sWrapper = selectNodeList.get(0);
                    NavigableResultSet innerResult = evaluateSingleQueryResponse(mib, new SelectStmt(xmlHelper, mib, null, sWrapper, ""), entry, requestMap);
                    // The value is the first column of the first row of the sub-select result,
                    // looked up by that column's label. A sub-select with no rows yields null.
                    NavigableResultSet.Entry firstEntry = innerResult.getFirstEntry();
                    if (firstEntry == null) {
                        value = null;
                    } else {
                        // The value is read by the sub-result's first column label, taken from the
                        // result the entry belongs to.
                        String name = ((NavigableResultSetImpl.EntryImpl) firstEntry).getOuter().getMetaData().getColumnLabel(1);
                        value = firstEntry.getObject(name);
                    }
                } else {
                    value = entry.getObject(col.getIdentifier2());
                }
                newEntry.setValue(col.getIdentifier2(), value);
                colIndex++;
            }
            // copy the remaining columns of the base table
            for (; colIndex <= rs.getMetaData().getColumnCount(); colIndex++) {
                String colName = rs.getMetaData().getColumnLabel(colIndex);
                newEntry.setValue(colIndex, entry.getObject(colName));
            }
        }
        return rs;

    }

    /**
     * Transpose the result: the values of the first column become the columns
     *
     * @param resultSet To be transfered (vertical)
     * @return Pivot Table
     * @throws SQLException DB errors
     */
    private NavigableResultSetImpl transferToPivotTable(NavigableResultSetImpl resultSet) throws SQLException {
        // Transposes: each value of the first column becomes a column. Rows (name,v1,v2) = (x,1,2)
        // and (y,3,4) give columns name_x and name_y and two rows, [1,3] from v1 and [2,4] from
        // v2.
        List<Attribute> l = new ArrayList<>();
        String indexCol = ((ResultMetaDataImpl) resultSet.getMetaData()).getColumnSimpleName(1);

        for (NavigableResultSet.Entry entry : resultSet.data) {
            // The column alias is index column plus "_" plus the value; the raw value is kept for
            // the row lookup below.
            l.add(new PivotColumn(indexCol + "_" + entry.getObject(indexCol), entry.getObject(indexCol)));
        }

        NavigableResultSetImpl pivotResultSet = new NavigableResultSetImpl(l);

        // One pivot row is created per source column after the first.
        for (int col = 2; col <= resultSet.getMetaData().getColumnCount(); col++) {

            NavigableResultSetImpl.EntryImpl newPivotEntry = pivotResultSet.createAndAddEntry();

            for (Attribute c : l) {
                Object indexValue = ((PivotColumn) c).value;
                // String values are quoted so the condition text, for example name = "x", compares
                // as text; the first matching source row supplies the value.
                if (indexValue instanceof String) {
                    indexValue = '\"' + (String) indexValue + '\"';
                }
                NavigableResultSet.Entry baseEntry = resultSet.getFirstEntry(indexCol + " = " + indexValue);

                String colName = resultSet.getMetaData().getColumnLabel(col);
                Object newValue = baseEntry.getObject(colName);
                newPivotEntry.setValue(c.getAlias(), newValue);

            }
        }

        return pivotResultSet;

    }

    /**
     * Join Tables
     *
     * @param select        Select Statement
     * @param queryMib      MIB used to evaluate the referenced queries
     * @param outerEntry    Outer
     * @param requestMap    Result-Requests
     * @param resultSet     Result
     * @return Result
     * @throws SQLException database related errors
     */
    private NavigableResultSetImpl mergeReferencedTables(SelectStmt select, Mib queryMib, NavigableResultSet.Entry outerEntry, Map<? extends Key, RequestData> requestMap, NavigableResultSetImpl resultSet) throws SQLException {
        // UNION
        NavigableResultSetImpl mergedSet = resultSet;
        // Order of steps: unions, full outer joins, expression columns, left joins, expression
        // columns again. Each union branch is evaluated with the same outer row.
        if (select.getUnionList().size() > 0) {
            List<UnionResult> unionResultList = new ArrayList<>();
            for (SQLunionTable union : select.getUnionList()) {
                unionResultList.add(new UnionResult(union, evaluateSingleQueryResponse(queryMib, select.getSelect(union), outerEntry, requestMap)));
            }
            mergedSet = mergeUnionResult(mergedSet, unionResultList);
        }
        // FULL OUTER JOIN
        if (!select.getFullOuterJoin().isEmpty()) {
            List<NavigableResultSet> fullOuterJoinResultSet = new ArrayList<>();
            for (SQLfullOuterJoin fo : select.getFullOuterJoin()) {
                TableName foName = select.getName(fo);
                // and finally add all resulting attributes
                fullOuterJoinResultSet.add(getJoinedTable(select.getAttributeList(foName, select.getWhere()), getMopsResultSet(select, foName.getObjectName().getName(), requestMap)));
            }
            mergedSet = (NavigableResultSetImpl) mergeFullOuterJoinResult(mergedSet, select.getFullOuterJoin(), fullOuterJoinResultSet, select);
        }
        LOGGER.fine("Result: \n" + mergedSet.toString());

        // we may have base expressions like column_a * column_b
        if (canContainExpressionColumns(select)) {
            NavigableResultSetImpl newResultSet = new NavigableResultSetImpl(select.getAfterFullAndUnion(mergedSet.getMetaData()));
            List<Column> destColumnList = select.getColumnsForBaseAndFullJoin(mergedSet.getMetaData());
            mergedSet = computeColumnExpressions(newResultSet, destColumnList, mergedSet);
        }

        LOGGER.fine("Result: \n" + mergedSet.toString());
        // left join
        List<SQLjoined_table> joinedTableNodeList = select.getConditionalJoins();
        if (!joinedTableNodeList.isEmpty()) {
            List<NavigableResultSetImpl> conditionalJoinResultList = new ArrayList<>();
            List<SQLsearch_condition> onExpressionList = select.getExpressionList();
            for (SQLjoined_table joinedTableNode : joinedTableNodeList) {
                // sub-selects in on expression
                evaluateExpressionResponse(queryMib, SelectStmt.getOnCondition(joinedTableNode), requestMap);
                // outer join table
                TableName cjName = select.getName(joinedTableNode);
                // Joined-table attributes are gathered from the ON conditions of all conditional
                // joins.
                List<Attribute> al = select.getAttributeList(cjName, onExpressionList.toArray(new SQLsearch_condition[onExpressionList.size()]));
                if (select.isStarRequest()) {
                    // A star request adds every leaf object of the joined table, each with the
                    // syntax and default value the MIB gives.
                    for (ObjectName on : mib.getMibAttribute(cjName.getObjectName()).getAllLeafObjectNames()) {
                        Attribute attr = Attribute.createWithNamespace(on.getName(), on.getNamespace(), cjName.getObjectName().getName());
                        //--- insert type and default value
                        ObjectType ot = mib.resolveObjectType(on);
                        attr.setSyntax(ot.getSyntax());
                        attr.setDefaultValue(ot.getDefaultValue());
                        al.add(attr);
                    }
                }
                /*
                 * Natural join will fetch the index of both tables
                 */
                if (SelectStmt.isNaturalJoin(joinedTableNode)) {
                    MibAttribute mibAttr = mib.getMibAttribute(cjName.getObjectName());
                    if (mibAttr instanceof ObjectType) {
                        ObjectType ot = (ObjectType) mibAttr;
                        for (String s : ot.getAugmentedIndexList()) {
                            Attribute attr = Attribute.parse(cjName.getObjectName().getName() + "." + s);
                            attr.setNamespace(mib.getObjectType(cjName.getObjectName()).getNamespace());
                            al.add(attr);
                        }
                    }

                }
                conditionalJoinResultList.add(getJoinedTable(al, getMopsResultSet(select, cjName.getObjectName().getName(), requestMap)));
            }
            mergedSet = mergeConditionalJoinResult(queryMib, mergedSet, joinedTableNodeList, conditionalJoinResultList, select);
        }
        // A second pass adds computed columns that need left-join values.
        if (canContainExpressionColumns(select)) {
            NavigableResultSetImpl newResultSet = new NavigableResultSetImpl(select.getAfterLeftJoin(mergedSet.getMetaData()));
            List<Column> destColumnList = select.getColumnsForBaseAndFullJoin(mergedSet.getMetaData());
            mergedSet = computeColumnExpressions(newResultSet, destColumnList, mergedSet);
        }
        LOGGER.fine("RETURN\n" + mergedSet.toString());
        return mergedSet;
    }

    /**
     * Star and aggregate queries have no expression columns to compute here.
     */
    private static boolean canContainExpressionColumns(SelectStmt select) throws SQLException {
        return !select.isStarRequest() && !select.isAggregatorQuery();
    }

    /**
     * Evaluates every select node under the condition as an uncorrelated query and stores the
     * first column of its first row as the node's value; no rows stores null and extra rows are
     * ignored.
     */
    private void evaluateExpressionResponse(Mib mib, SQLsearch_condition where, Map<? extends Key, RequestData> requestMap) throws SQLException {
        if (where != null) {
            List<SQLselect> selectNodeList = SQLUtils.getList(where, SQLselect.class);
            for (SQLselect selectNode : selectNodeList) {
                SelectStmt selectStmt = new SelectStmt(xmlHelper, mib, null, selectNode, "");
                NavigableResultSet rs = evaluateSingleQueryResponse(mib, selectStmt, null, requestMap);
                NavigableResultSet.Entry firstEntry = rs.getFirstEntry();
                selectNode.jjtSetValue(firstEntry == null ? null : firstEntry.getObject(1));
            }
        }
    }

    /**
     * Copy the given attributes of the internal result into a new result set
     *
     * @param attributes        columns of the new result
     * @param internalResultSet source result
     */
    private NavigableResultSetImpl getJoinedTable(List<Attribute> attributes, NavigableResultSetImpl internalResultSet) throws SQLException {
        // Copies the listed columns of every row by column name into a new result; the attributes
        // have their aliases cleared by createMetaData, which also alters the passed list.
        NavigableResultSetImpl rs = new NavigableResultSetImpl(createMetaData(attributes));

        for (NavigableResultSet.Entry entry : internalResultSet.getEntryList()) {
            NavigableResultSetImpl.EntryImpl newEntry = rs.createAndAddEntry();
            for (int columnIndex = 1; columnIndex <= attributes.size(); columnIndex++) {
                newEntry.setValue(columnIndex, entry.getObject(attributes.get(columnIndex - 1).getColumnName()));
            }
        }
        LOGGER.fine("ResultSet: \n" + rs.toString());
        return rs;
    }

    private NavigableResultSetImpl mergeConditionalJoinResult(Mib mib, NavigableResultSet flatResult, List<SQLjoined_table> conditionalJoin, List<NavigableResultSetImpl> leftJoinResultList, SelectStmt selectStmt) throws SQLException {

        // For each base row, finds one row per conditional join, then builds the output by copying
        // base columns or joined columns; rows are kept unless an inner join found no match.
        NavigableResultSetImpl rs = new NavigableResultSetImpl(new ArrayList<>(selectStmt.getForLeftJoin(flatResult.getMetaData())));

        for (NavigableResultSet.Entry flatEntry : flatResult.getEntryList()) {
            boolean skip = false;
            NavigableResultSetImpl.EntryImpl resultEntry = rs.buildEntry();

            NavigableResultSet.Entry[] leftJoinEntries = new NavigableResultSet.Entry[conditionalJoin.size()];
            // The chain starts with the base row and grows by each join's row, so a later ON
            // condition can refer to tables joined earlier.
            SourceChain sc = new SourceChain(flatEntry);
            for (int i = 0; i < conditionalJoin.size(); i++) {
                NavigableResultSetImpl lf = leftJoinResultList.get(i);
                if (SelectStmt.isNaturalJoin(conditionalJoin.get(i))) {
                    // Natural joins build their condition from the augmented index names, such as
                    // j.idx = b.idx and j.idx2 = b.idx2; with no index names the first row is
                    // taken unconditionally.
                    StringBuilder augment = new StringBuilder();
                    TableName cjName = selectStmt.getName(conditionalJoin.get(i));
                    MibAttribute mibAttr = mib.getMibAttribute(cjName.getObjectName());
                    if (mibAttr instanceof ObjectType) {
                        ObjectType ot = (ObjectType) mibAttr;
                        for (String s : ot.getAugmentedIndexList()) {
                            if (!augment.toString().isEmpty()) {
                                augment.append(" and ");
                            }
                            augment.append(cjName.getObjectName().getName()).append(".").append(s);
                            augment.append(" = ");
                            augment.append(selectStmt.getFrom().getName()).append(".").append(s);
                        }
                    }
                    lf.setProcessor(processor);
                    leftJoinEntries[i] = augment.toString().isEmpty() ? lf.getFirstEntry() : lf.getFirstEntry(augment.toString(), sc);
                } else {
                    leftJoinEntries[i] = lf.getFirstEntry(SelectStmt.getOnCondition(conditionalJoin.get(i)), sc);
                }
                // Without a match an empty entry stands in for the joined table, keeping later
                // conditions evaluable.
                if (leftJoinEntries[i] == null) {
                    sc.add(lf.buildEntry());
                } else {
                    sc.add(leftJoinEntries[i]);
                }
            }

            // Copy-Matrix
            int colIndex = 1;
            // Base columns come from the base row; other columns come from the first joined result
            // that has the column and a matching row.
            for (Attribute name : new ArrayList<>(selectStmt.getForLeftJoin(flatResult.getMetaData()))) {
                if (flatResult.getMetaData().hasColumnName(name.getIdentifier())) {
                    Object value = flatEntry.get(name.getIdentifier());
                    resultEntry.setValue(colIndex, value);
                } else {
                    // the first joined table containing the column provides the value
                    for (int i = 0; i < conditionalJoin.size(); i++) {
                        NavigableResultSetImpl lf = leftJoinResultList.get(i);
                        if (lf.getMetaData().hasColumnName(name.getIdentifier())) {
                            if (leftJoinEntries[i] != null) {
                                Object value = leftJoinEntries[i].get(name.getIdentifier());
                                resultEntry.setValue(colIndex, value);
                                break;
                            } else {
                                // A column from an inner-joined table without a match marks the
                                // row to be dropped.
                                if (SelectStmt.isInnerJoin(conditionalJoin.get(i))) {
                                    // an inner join without a match skips the entry
                                    skip = true;
                                }
                            }
                        }
                    }
                }
                colIndex++;
            }
            if (!skip) {
                rs.add(resultEntry);
            }
        }
        LOGGER.fine(rs.toString());
        return rs;
    }

    /**
     * Example: Attribute: LSPindex AS "LSP Index"
     *
     * @param destResult     result to fill
     * @param destColumnList requested columns
     * @param sourceResult   source result
     */
    private static NavigableResultSetImpl computeColumnExpressions(NavigableResultSetImpl destResult, List<Column> destColumnList, NavigableResultSet sourceResult) throws SQLException {
        // For every source row: requested columns first, direct copy when present and otherwise
        // evaluated, then the remaining destination columns are filled from the row's own result
        // set. A column a*b absent from the source is computed; a destination column c present in
        // the source is copied.
        for (NavigableResultSet.Entry sourceEntry : sourceResult.getEntryList()) {
            NavigableResultSetImpl.EntryImpl destEntry = destResult.createAndAddEntry();
            // add the requested columns with real value
            transferQueryColumns(destColumnList, sourceResult, destEntry, sourceEntry);
            // add other missing columns
            // sourceEntry.getOuter() is the first default result set of the merged tables
            transferNonQueryColumns(destResult, destEntry, sourceEntry);
        }

        LOGGER.fine("RETURN\n" + destResult.toString());
        return destResult;
    }

    private static void transferNonQueryColumns(NavigableResultSetImpl destResult, NavigableResultSetImpl.EntryImpl destEntry, NavigableResultSet.Entry sourceEntry) throws SQLException {
        for (int colIndex = 1; colIndex <= destResult.getMetaData().getColumnCount(); colIndex++) {
            String label = ((ResultMetaDataImpl) destResult.getMetaData()).getExtendedName(colIndex);
            // Only still-null columns are filled, so computed values are not overwritten; the
            // label must exist in the result set the source row belongs to.
            if ((destEntry.getObject(label) == null)) {
                if ((((NavigableResultSetImpl.EntryImpl) sourceEntry).getOuter().getMetaData().hasColumnName(label))) {
                    destEntry.setValue(label, sourceEntry.getObject(label));
                }
            }
        }
    }

    private static void transferQueryColumns(List<Column> destColumnList, NavigableResultSet sourceResult, NavigableResultSetImpl.EntryImpl destEntry, NavigableResultSet.Entry sourceEntry) throws SQLException {
        for (Column column : destColumnList) {
            destEntry.setValue(
                    column.getIdentifier2(),
                    // result already contains the value
                    sourceResult.getMetaData().hasColumnName(column.getIdentifier2()) ?
                            sourceEntry.get(column.getIdentifier2()) :
                            // this calls is somehow costly
                            column.getValue(sourceEntry));
        }
    }

    /**
     * @param flatResult             base result
     * @param fullOuterJoinList      full outer join nodes
     * @param fullOuterJoinResultSet results of the full outer joins
     * @param selectStmt             select statement
     * @return merged result
     * @throws SQLException on error
     */
    private static NavigableResultSet mergeFullOuterJoinResult(NavigableResultSet flatResult, List<SQLfullOuterJoin> fullOuterJoinList, List<NavigableResultSet> fullOuterJoinResultSet, SelectStmt selectStmt) throws SQLException {
        // Not a matching join: base rows are copied first, then the rows of each full outer join
        // table are appended. Base with 3 rows plus a joined table with 2 rows gives 5 rows.
        NavigableResultSetImpl rs = new NavigableResultSetImpl(selectStmt.getAttributesWithoutConditionalJoins());

        for (NavigableResultSet.Entry entry : flatResult.getEntryList()) {
            NavigableResultSetImpl.EntryImpl resultEntry = rs.createAndAddEntry();

            for (Attribute name : selectStmt.getAttributesWithoutConditionalJoins()) {
                if (flatResult.getMetaData().hasColumnName(name.getIdentifier())) {
                    // we have a value in this column
                    Object value = entry.get(name.getIdentifier());
                    resultEntry.setValue(name.getIdentifier(), value);
                } else {
                    // The lookup is tried anyway; an IllegalArgumentException for an unknown
                    // column leaves the value empty.
                    try {
                        // first result set was an full outer join too.
                        Object value = entry.get(name.getIdentifier());
                        resultEntry.setValue(name.getIdentifier(), value);
                    } catch (IllegalArgumentException e) {
                        // column is not part of the base result
                    }
                }
            }
        }
        LOGGER.fine("Base table merged into resultSet: \n" + rs.toString());
        // add now the full attribute values
        for (int i = 0; i < fullOuterJoinList.size(); i++) {
            NavigableResultSet lf = fullOuterJoinResultSet.get(i);
            LOGGER.fine("Full outer join resultSet: \n" + lf.toString());
            for (NavigableResultSet.Entry entry : lf.getEntryList()) {
                NavigableResultSetImpl.EntryImpl resultEntry = rs.createAndAddEntry();
                int colIndex = 1;
                for (Attribute attrName : selectStmt.getAttributesWithoutConditionalJoins()) {
                    // Joined rows are matched to output columns by table.column and stored by
                    // position; columns the joined table lacks stay empty.
                    String name = attrName.getTableName() + "." + attrName.getColumnName();
                    // we have a value in this column
                    if (lf.getMetaData().hasColumnName(name)) {
                        Object value = entry.get(name);
                        resultEntry.setValue(colIndex, value);
                    }
                    colIndex++;
                }
            }
        }
        LOGGER.fine("After merge: \n" + rs.toString());
        return rs;
    }

    /**
     * @param flatResult      Result
     * @param unionResultList List of Tables
     * @return Single Result
     */
    private static NavigableResultSetImpl mergeUnionResult(NavigableResultSetImpl flatResult, List<UnionResult> unionResultList) throws SQLException {
        // Appends rows of each union to flatResult in place, copying by position up to
        // flatResult's column count; without ALL, a row already contained is skipped. Duplicates
        // already in the base rows stay.
        for (UnionResult unionResult : unionResultList) {
            for (NavigableResultSet.Entry unionEntry : unionResult.result.getEntryList()) {
                NavigableResultSetImpl.EntryImpl newEntry = flatResult.buildEntry();
                for (int columnIndex = 1; columnIndex <= flatResult.getMetaData().getColumnCount(); columnIndex++) {
                    newEntry.setValue(columnIndex, unionEntry.getObject(columnIndex));
                }
                if (!(SQLUtils.isAll(unionResult.union)) && flatResult.data.contains(newEntry)) {
                    continue;
                }
                flatResult.add(newEntry);
            }
        }
        return flatResult;
    }

    /**
     * Get an internal representation
     *
     * @param select           Select Statement
     * @param tableNameOrAlias table name or alias
     * @param requestMap       Result-Request Map
     * @return result
     * @throws SQLException Parser Error
     */
    private static NavigableResultSetImpl getMopsResultSet(SelectStmt select, String tableNameOrAlias, Map<? extends Key, RequestData> requestMap) throws SQLException {
        // The alias is resolved to its table name, and the result stored under that NamedKey is
        // returned; the request phase must have created that entry.
        return requestMap.get(new NamedKey(select.resolveToTableName(tableNameOrAlias))).resultSet;
    }

    /**
     * Create the result of a SELECT FROM tablename statement.
     * Aggregation is done later.
     *
     * @param baseTable Table Result
     * @param select    Select Statement
     * @param mib       The mib
     * @return ResultSet
     * @throws SQLException SQL Error
     */
    private NavigableResultSetImpl generateSingleTableResultSet(Mib mib, NavigableResultSetImpl baseTable, SelectStmt select) throws SQLException {
        // A star select lists every leaf object of the FROM table with its syntax and the SQL type
        // derived from it; otherwise the derived-table attribute list is used.
        List<Attribute> l = new ArrayList<>();
        if (select.isStarRequest()) {
            MibAttribute m = mib.getMibAttribute(select.getFrom().getFullyQualifiedName());
            for (ObjectName on : m.getAllLeafObjectNames()) {
                Attribute attr = Attribute.createWithNamespace(on.getName(), on.getNamespace(), select.getFrom().getName());
                attr.setSyntax(mib.resolveObjectType(on).getSyntax());
                attr.setType(SQLUtils.getSQLType(attr.getSyntax()));
                l.add(attr);
            }
        } else {
            l = select.getForDerivedTable();
        }
        NavigableResultSetImpl resultSet = new NavigableResultSetImpl(createMetaData(l));
        resultSet.setProcessor(processor);
        // A null base table gives an empty result with full metadata.
        if (baseTable != null) {
            for (NavigableResultSet.Entry entry : baseTable.getEntryList()) {
                NavigableResultSetImpl.EntryImpl newEntry = resultSet.createAndAddEntry();
                int colIndex = 1;
                for (Attribute attribute : l) {
                    // null value if columnName does not belong to tableNameOrAlias
                    Object value = select.getFrom().hasName(attribute.getTableName()) ? entry.getObject(attribute.getColumnName()) : null;
                    newEntry.setValue(colIndex++, value);
                }
            }
        }
        LOGGER.fine("Final Result: \n" + resultSet.toString());
        return resultSet;
    }

    /**
     * Clears the alias of every attribute in place, so the caller's list is modified too.
     */
    private static ResultMetaDataImpl createMetaData(List<Attribute> attributeList) throws SQLException {
        for (Attribute s : attributeList) {
            s.setAlias("");
        }
        return new ResultMetaDataImpl(attributeList.toArray(new Attribute[attributeList.size()]));
    }

    /**
     * Parse a JSON text
     *
     * @param jsonData JSON text
     */
    private static JsonStructure parseJson(String jsonData) throws SQLException {
        // Reads a JSON object or array from text; the reader is closed by try-with-resources, and
        // malformed text raises the library's unchecked JsonException.
        try (JsonReader jsonReader = Json.createReader(new StringReader(jsonData))) {
            return jsonReader.read();
        }
    }

    /**
     * Converts a value for a column type: null stays null. INTEGER parses the text form, giving
     * null when it is not an integer, so JSON number 12 gives 12 and 12.5 gives null. VARCHAR
     * takes strings as is and JSON arrays and numbers as JSON text; other value kinds and other
     * column types are unsupported.
     */
    static Object cast(int sqlType, Object result) throws SQLException {
        if (result == null) {
            return null;
        }
        switch (sqlType) {
            case Types.INTEGER:
                try {
                    return Integer.parseInt(result.toString());
                }
                catch (NumberFormatException e) {
                    return null;
                }
            case Types.VARCHAR:
                if (result instanceof JsonString) {
                    return ((JsonString) result).getString();
                } else if (result instanceof JsonArray) {
                    return ((JsonArray) result).toString();
                } else if (result instanceof JsonNumber) {
                    // A JSON number in a VARCHAR column comes back as its text form.
                    return ((JsonNumber) result).toString();
                } else if (result instanceof String) {
                    return (String) result;
                }
                throw new SQLFeatureNotSupportedException(result.getClass().getName());
            case Types.OTHER:
                // OTHER keeps the value unchanged.
                return result;
            default:
                throw new SQLFeatureNotSupportedException("SQL-Type: " + sqlType);
        }
    }

    /**
     * Creates one row and reads each column by label from the object, converted by cast; a missing
     * key gives null. {"id":7,"name":"a"} with columns id INTEGER and name VARCHAR gives the row
     * (7, "a").
     */
    private static void initDataFromJsonObject(NavigableResultSetImpl resultSet, JsonObject jsonObject) throws SQLException {
        NavigableResultSetImpl.EntryImpl newEntry = resultSet.createAndAddEntry();
        for (int colIndex = 1; colIndex <= resultSet.getMetaData().getColumnCount(); colIndex++) {
            String name = resultSet.getMetaData().getColumnLabel(colIndex);
            newEntry.setValue(colIndex, cast(resultSet.getMetaData().getColumnType(colIndex), jsonObject.get(name)));
        }
    }

    /**
     * One row per array element, in array order; each element is read as a JSON object.
     */
    private static void initDataFromJsonArray(NavigableResultSetImpl resultSet, JsonArray jsonArray) throws SQLException {
        for (int index = 0; index < jsonArray.size(); index++) {
            initDataFromJsonObject(resultSet, jsonArray.getJsonObject(index));
        }
    }

    /**
     * @param xmldataNode xmldata node
     * @param resultSet   target table
     * @param xmlData     XML document
     */
    private void initDataForXMLdata(SQLxmldata xmldataNode, NavigableResultSetImpl resultSet, org.w3c.dom.Node xmlData) throws SQLException {
        // Child 0 holds the root XPath, child 2 the column definitions; the root XPath is
        // evaluated on the data with its namespaces, and each matched node becomes one row.
        try {
            SQLxpathRoot xpathRoot = (SQLxpathRoot) xmldataNode.jjtGetChild(0);
            SQLxml_columns columnsNode = (SQLxml_columns) xmldataNode.jjtGetChild(2);
            String xpath = ((SQLCharString) xpathRoot.jjtGetChild(0)).jjtGetValue().toString();
            NodeList resultNodeList = (NodeList) xmlHelper.evaluate(new DefaultNamespaceContext(xmlData), xpath, xmlData, XPathConstants.NODESET);
            //--- loop for each result node
            for (int nodeIndex = 0; nodeIndex < resultNodeList.getLength(); nodeIndex++) {
                processDomNode(resultSet, columnsNode, resultNodeList.item(nodeIndex));
            }
        } catch (XPathExpressionException ex) {
            throw new SQLException(ex);
        }
    }

    /**
     * @param resultSet   target table
     * @param columnsNode column definitions
     * @param domNode     result dom node
     * @throws SQLException on error
     */
    private void processDomNode(NavigableResultSetImpl resultSet, SQLxml_columns columnsNode, org.w3c.dom.Node domNode) throws SQLException {
        //--- create new Entry
        NavigableResultSetImpl.EntryImpl entry = resultSet.createAndAddEntry();
        // Column definitions match result columns by position. The XPath is the column label
        // unless the definition has a second child with an explicit path, and it is evaluated
        // relative to the row node.
        for (int sqlColumnIndex = 1; sqlColumnIndex <= resultSet.getMetaData().getColumnCount(); sqlColumnIndex++) {
            SQLxml_column columnNode = (SQLxml_column) columnsNode.jjtGetChild(sqlColumnIndex - 1);
            SQLxml_column_path pathNode = null;
            //--- get the columnName
            String colLabel = resultSet.getMetaData().getColumnLabel(sqlColumnIndex);
            //--- get the explicit xpath
            if (columnNode.jjtGetNumChildren() == 2) {
                pathNode = (SQLxml_column_path) columnNode.jjtGetChild(1);
            }
            String xpathString = pathNode == null ? colLabel : ((SQLCharString) pathNode.jjtGetChild(0)).jjtGetValue().toString();
            //--- search for node (which can be the column again)
            try {
                org.w3c.dom.Node dataNode = (org.w3c.dom.Node) xmlHelper.evaluate(new DefaultNamespaceContext(domNode), xpathString, domNode, XPathConstants.NODE);
                // A column whose node is missing fails the whole query rather than yielding null.
                if (dataNode == null) {
                    throw new SQLException("Cannot find a node for xpath: " + xpathString);
                }
                String dataNodeContent = dataNode.getTextContent();
                // finally compute the data
                int sqlType = resultSet.getMetaData().getColumnType(sqlColumnIndex);
                // INTEGER text is parsed with Integer.parseInt, VARCHAR text is stored as is, and
                // any other type is unsupported.
                switch (sqlType) {
                    case Types.INTEGER:
                        entry.setValue(colLabel, Integer.parseInt(dataNodeContent));
                        break;
                    case Types.VARCHAR:
                        entry.setValue(colLabel, dataNodeContent);
                        break;
                    default:
                        throw new SQLFeatureNotSupportedException("SQL-Type: " + sqlType);
                }
            } catch (XPathExpressionException e) {
                throw new SQLException(e);
            }
        }
    }

    /**
     * Pivot output column: the alias is the column name, value the index value it came from; such
     * columns are never writable.
     */
    private static class PivotColumn extends Attribute {

        Object value;

        private PivotColumn(String alias, Object value) throws SQLException {
            super(alias);
            this.value = value;
        }

        @Override
        public boolean isWritable() {
            return false;
        }
    }

    /*
     * result of a select without from clause
     */
    private NavigableResultSetImpl generateLocalResultSet(SelectStmt select) throws SQLException {
        // Select without FROM. Exactly one json_to_recordset, json_to_record, json_each,
        // json_typeof or json_object_keys call is evaluated to text, parsed, and turned into rows;
        // otherwise plain expressions are evaluated.
        NavigableResultSetImpl resultSet = new NavigableResultSetImpl(createMetaData(select));
        SQLselect_list selectListNode = (SQLselect_list) select.getRootNode().jjtGetChild(0);

        List<SQLjson_to_recordset_function> json2RecordsetList = SQLUtils.getList(select.getRootNode(), SQLjson_to_recordset_function.class);
        List<SQLjson_to_record_function> json2RecordList = SQLUtils.getList(select.getRootNode(), SQLjson_to_record_function.class);
        List<SQLjson_each> jsonEachList = SQLUtils.getList(select.getRootNode(), SQLjson_each.class);
        List<SQLjson_typeof> jsonTypeofList = SQLUtils.getList(select.getRootNode(), SQLjson_typeof.class);
        List<SQLjson_object_keys> jsonObjectKeyList = SQLUtils.getList(select.getRootNode(), SQLjson_object_keys.class);
        if (json2RecordsetList.size() == 1) {
            SQLvalue_expression valueExpressionNode = (SQLvalue_expression) json2RecordsetList.get(0).jjtGetChild(0);

            // json_to_recordset expects an array of objects, one row each; json_to_record below
            // expects one object and gives one row.
            JsonStructure json = parseJson(new Expression(xmlHelper).evaluateValueExpression(valueExpressionNode).toString());
            initDataFromJsonArray(resultSet, (JsonArray) json);

        } else if (json2RecordList.size() == 1) {
            SQLvalue_expression valueExpressionNode = (SQLvalue_expression) json2RecordList.get(0).jjtGetChild(0);

            JsonStructure json = parseJson(new Expression(xmlHelper).evaluateValueExpression(valueExpressionNode).toString());
            initDataFromJsonObject(resultSet, (JsonObject) json);

        } else if (jsonEachList.size() == 1) {
            SQLvalue_expression valueExpressionNode = (SQLvalue_expression) jsonEachList.get(0).jjtGetChild(0);
            JsonObject jsonObject = (JsonObject) parseJson(new Expression(xmlHelper).evaluateValueExpression(valueExpressionNode).toString());
            initDataForJsonEach(resultSet, jsonObject);
        } else if (jsonTypeofList.size() == 1) {
            SQLvalue_expression valueExpressionNode = (SQLvalue_expression) jsonTypeofList.get(0).jjtGetChild(0);
            JsonObject jsonObject = (JsonObject) parseJson(new Expression(xmlHelper).evaluateValueExpression(valueExpressionNode).toString());
            initDataForJsonTypeof(resultSet, jsonObject);

        } else if (jsonObjectKeyList.size() == 1) {
            SQLvalue_expression valueExpressionNode = (SQLvalue_expression) jsonObjectKeyList.get(0).jjtGetChild(0);
            JsonObject jsonObject = (JsonObject) parseJson(new Expression().evaluateValueExpression(valueExpressionNode).toString());
            initDataForJsonObjectKeys(resultSet, jsonObject);
        } else {
            Expression utils = new Expression();
            // The select list decides the row count; each row evaluates every derived column again
            // and stores it by position. The entry is added before its values are set.
            int rowCount = utils.evaluateRowCount(selectListNode);
            for (int i = 0; i < rowCount; i++) {
                NavigableResultSetImpl.EntryImpl newEntry = resultSet.buildEntry();
                resultSet.add(newEntry);
                for (int j = 0; j < selectListNode.jjtGetNumChildren(); j++) {
                    SQLselect_sublist selectSubList = (SQLselect_sublist) selectListNode.jjtGetChild(j);
                    Object result = utils.evaluateDerivedColumn((SQLderived_column) selectSubList.jjtGetChild(0));
                    newEntry.setValue(j + 1, result);
                }
            }
        }
        return resultSet;
    }

    private static void initDataForJsonObjectKeys(NavigableResultSetImpl resultSet, JsonObject jsonObject) throws SQLException {
        // One row per key, in the object's entry order.
        for (Map.Entry<String, JsonValue> entry : jsonObject.entrySet()) {
            NavigableResultSetImpl.EntryImpl newEntry = resultSet.createAndAddEntry();
            newEntry.setValue(1, entry.getKey());
        }
    }

    private static void initDataForJsonTypeof(NavigableResultSetImpl resultSet, JsonObject jsonObject) throws SQLException {
        // JsonValue
        NavigableResultSetImpl.EntryImpl newEntry = resultSet.createAndAddEntry();
        // The argument is a JsonObject, so the stored type name is "object".
        newEntry.setValue(1, jsonObject.getValueType().toString().toLowerCase(Locale.ENGLISH));
    }

    private static void initDataForJsonEach(NavigableResultSetImpl resultSet, JsonObject jsonObject) throws SQLException {
        // JsonValue
        for (Map.Entry<String, JsonValue> entry : jsonObject.entrySet()) {
            NavigableResultSetImpl.EntryImpl newEntry = resultSet.createAndAddEntry();
            newEntry.setValue(1, entry.getKey());
            newEntry.setValue(2, entry.getValue());
        }
    }

    /**
     * Resolves an attribute name to its MibAttribute.
     * Without a namespace, the namespace of the first MIB definition containing the name is used.
     *
     * @return the MibAttribute
     */
    MibAttribute resolveToAttribute(String attributeName) throws MibException {
        // A name without a namespace takes the namespace of the first MIB definition in list order
        // that knows the name; if none does, the lookup uses the bare name.
        ObjectName objectName = new ObjectName(attributeName);
        if (!objectName.isNamespaceSet()) {
            for (MibDefinition mibDef : mib.getMibDefinitionList()) {
                MibAttribute mibAttr = mibDef.getMibAttribute(objectName.getName());
                if (mibAttr != null) {
                    objectName = new ObjectName(objectName.getName(), mibAttr.getNamespace());
                    break; // we have our namespace
                }
            }
        }
        return mib.getMibAttribute(objectName);
    }

    /**
     * Fail callback
     *
     * @param exception the exception
     * @param cb        The callback
     */
    void callOnFailure(Exception exception, MibStatement.GenericCB cb) {
        // Converts the failure to an SQLException with castException before handing it to the
        // callback.
        cb.onFailure(castException(exception));
    }

    @Override
    public void commit() throws SQLException {
    }

    /**
     * @param key       - Url to call
     * @param propInfo  - Map with property-infos from sqlDataProvider
     * @return          - HttpTunnelMessage
     */
    HttpTunnelMessage getRestconfMsg(HTTPRequestKey key, Map <String, Object> propInfo) {
        // A key with a restconf node gives a GET; otherwise a POST whose body is the content
        // encoded with the platform default charset. propInfo must be non-null.
        HttpTunnelMessage msg;

        // GET-method
        if (key.restconfNode != null) {
            msg = new HttpTunnelMessage(HttpMessage.Method.GET, key.url);
        } else {
            // POST-method
            msg = new HttpTunnelMessage(HttpMessage.Method.POST, key.url);
            msg.setContent(key.content.getBytes());
        }

        //---  Setting the required header properties
        Object contentType = propInfo.get("HTTP.content-type");
        if (contentType != null) {
            msg.setRequestProperty("Content-type", contentType.toString());
        }

        //---  Get the property and, if no value is given, set the default value in msg.
        Object accept = propInfo.getOrDefault("HTTP.accept", "*/*");
        msg.setRequestProperty("Accept", accept.toString());

        //---  Setting the optional properties
        msg.setRequestProperty("accept-encoding", "gzip, deflate");
        msg.setRequestProperty("cache-control", "no-cache");
        msg.setRequestProperty("Connection", "keep-alive");
        return msg;
    }

    /**
     * Fail-callback with cast
     *
     * @param exception   The exception
     * @return            The Exception for e.g. InvalidValueException | ErrorPduException | RequestTimeoutException | RequestException
     */
    SQLException castException(Exception exception) {
        // Maps failures to SQL exceptions. Invalid values and error PDUs carry the error tag name,
        // or an SQLExtendedErrorException when extended error data exists; timeouts become
        // SQLTimeoutException; HTTP statuses 401, 429, 400 and 503 map to authorization or
        // transient connection errors; SQLExceptions pass through; anything else is wrapped.
        SQLException throwable;
        if (exception instanceof MibTableEntry.InvalidValueException) {
            MibTableEntry.InvalidValueException inEx = (MibTableEntry.InvalidValueException) exception;
            if (inEx.extendErrorName == null) {
               throwable = new SQLException(inEx.errorTag.getName());
            } else {
                // we may have a mopError with variable or without variable
                throwable = SQLExtendedErrorException.create(mib, inEx.getVariableName(), inEx.extendErrorName, inEx.errorTag.getName(), inEx.parameter);
            }
        } else if (exception instanceof ErrorPduException) {
            ErrorPduException inEx = (ErrorPduException) exception;
            // The numeric error code is looked up as an SNMP error tag, whose name becomes the
            // message.
            String errorCodeText = MibTable.SnmpErrorTag.getById(inEx.getErrorCode()).getName();
            if (inEx.getExtendedErrorMibVariableName() == null) {
               throwable = new SQLException(errorCodeText);
            } else {
                throwable = SQLExtendedErrorException.create(
                        mib, inEx.getErrorVariableName(), inEx.getExtendedErrorMibVariableName(), errorCodeText, inEx.getParameterList().toArray(new String[0]));
            }
        } else if (exception instanceof RequestTimeoutException) {
            // Checked before RequestException, so a timeout gets its own type even if it is also a
            // RequestException.
            throwable = new SQLTimeoutException("", exception);
        } else if (exception instanceof RequestException) {
            RequestException re = (RequestException) exception;
            if (re.getHttpStatusCode() == HttpMessage.StatusCode.CT_UNAUTHORIZED.intValue()) {
                throwable = new SQLInvalidAuthorizationSpecException("", "28000");
            } else if (re.getHttpStatusCode() == HttpMessage.StatusCode.CT_TOO_MANY_REQUESTS.intValue()) {
                throwable = new SQLTransientConnectionException("", "28M01");
            } else if (re.getHttpStatusCode() == HttpMessage.StatusCode.CT_BAD_REQUEST.intValue()) {
                throwable = new SQLTransientConnectionException("", "28M03");
            } else if (re.getHttpStatusCode() == HttpMessage.StatusCode.ST_SERV_ERR_SERVICE_UNAVAILABLE.intValue()) {
                throwable = new SQLTransientConnectionException("", "28M02");
            } else {
                throwable = new SQLException(re);
            }
        } else if (exception instanceof SQLException) {
            throwable = (SQLException) exception;
        } else {
            throwable = new SQLException(exception);
        }
        return throwable;
    }

    /**
     * Resolves XPath prefixes at a DOM node: the def prefix gives the node's default namespace,
     * other prefixes their declared namespace; listing prefixes is not supported.
     */
    private static class DefaultNamespaceContext implements NamespaceContext {

        private final org.w3c.dom.Node domNode;

        private DefaultNamespaceContext(org.w3c.dom.Node domNode) {
            this.domNode = domNode;
        }

        @Override
        public String getNamespaceURI(String prefix) {
            if (prefix.equals(DEFAULT_NAMESPACE_FOR_XPATH)) {
                // lookupNamespaceURI with null returns the default namespace in scope at the node.
                return domNode.lookupNamespaceURI(null);
            }
            return domNode.lookupNamespaceURI(prefix);
        }

        @Override
        public String getPrefix(String namespaceURI) {
            return domNode.lookupPrefix(namespaceURI);
        }

        @Override
        public Iterator getPrefixes(String namespaceURI) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }


}
