/*
 * Runs SQL statements against an in-memory list of MIB tables. INSERT, UPDATE and DELETE change
 * table entries directly, and the pluggable handlers are told about new and deleted entries. A
 * SELECT runs in two passes. First every select adds its requests to one sorted map, and each
 * request's result set is filled either from a MIB table or from the stored HTTP response text.
 * Then each select is evaluated against that map. The asynchronous execute methods hand the
 * synchronous ones to the scheduler and report to a callback.
 */
package hmi.network.sql_lite;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.common.concurrent.Scheduler;
import hmi.dom.base.XmlDocHelper;
import hmi.network.base.asn1.ASN1Class;
import hmi.network.base.asn1.Integer32;
import hmi.network.http.tunnel.HttpTunnelMessage;
import hmi.network.mib.ObjectName;
import hmi.network.mib.ObjectType;
import hmi.network.mib.constants.SNMPv2_TC;
import hmi.network.mib.table.MibTable;
import hmi.network.mib.table.MibTableEntry;

import java.sql.SQLDataException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A {@code DataProvider} for table data.
 */
class SQLTableDataProvider extends SQLDataProviderAdapter {
    /**
     * Tables served by this provider, in constructor order; getTable returns the first whose
     * parent attribute name matches.
     */
    private final List<MibTable> tableList = new ArrayList<>();

    /**
     * Starts as a handler whose methods do nothing, so inserts work without a setter call;
     * setOnNewEntryHandler replaces it.
     */
    private SQLTableDataProvider.OnNewEntryHandler onNewEntryHandler = new SQLTableDataProvider.OnNewEntryHandler();

    /**
     * Starts as a no-op handler; setOnDeleteEntryHandler replaces it, and executeDelete calls it
     * once per removed entry.
     */
    private SQLTableDataProvider.OnDeleteHandler onDeleteHandler = new SQLTableDataProvider.OnDeleteHandler();

    private final static Logger LOGGER = Logger.getLogger("SQL.Table");

    /**
     * Maps a request URL to response text. It is read only for query requests with no attributes,
     * so it must be set before such a query runs.
     */
    private Map<String, String> httpResponseMap;

    /**
     * Set the handler invoked when an entry is deleted from the table.
     *
     * @param onDeleteHandler
     */
    void setOnDeleteEntryHandler(SQLTableDataProvider.OnDeleteHandler onDeleteHandler) {
        this.onDeleteHandler = onDeleteHandler;
    }

    void setHttpResponseMap(Map<String, String> httpResponseMap) {
        this.httpResponseMap = httpResponseMap;
    }

    /**
     * Handler is invoked when an entry is deleted.
     */
    public static class OnDeleteHandler {
        /**
         * Invoked when an entry is deleted, before its RowStatus is set to destroy.
         *
         * @param mode
         *            SQLTableDataProvider instance which invokes this handler
         * @param entry
         *            TableEntry which is deleted.
         */
        public void deleteEntry(SQLTableDataProvider mode, MibTableEntry entry) {

        }
    }

    void setOnNewEntryHandler(SQLTableDataProvider.OnNewEntryHandler onNewEntryHandler) {
        this.onNewEntryHandler = onNewEntryHandler;
    }

    /**
     * Handler is invoked when a new entry is added to the mib.
     */
    static class OnNewEntryHandler {
        /**
         * Invoked by an INSERT statement after the entry has been created,
         * before it is added to the table and its RowStatus is set.
         *
         * @param model
         *            SQLTableDataProvider instance which invokes this handler
         * @param entry
         *            TableEntry which has been created.
         */
        public void newInactiveEntry(SQLTableDataProvider model, MibTableEntry entry){

        }

        /**
         * Invoked when the RowStatus of an entry changes to active.
         *
         * @param model
         *            SQLTableDataProvider instance which invokes this handler
         * @param entry
         *            TableEntry whose RowStatus changes to active.
         */
        public void newActiveEntry(SQLTableDataProvider model, MibTableEntry entry){

        }
    }

    /**
     * Copies the given tables in order; that order decides which table wins when two parent names
     * match.
     */
    SQLTableDataProvider(XmlDocHelper xmlDocHelper, MibTable... tables) {
        super(xmlDocHelper);
        this.tableList.addAll(Arrays.asList(tables));
    }

    public SQLTableDataProvider(XmlDocHelper xmlDocHelper, List<MibTable> tableList) {
        super(xmlDocHelper);
        this.tableList.addAll(tableList);
    }

    @Override
    public void execute(List<DMLStmt> dmlStmtList, MibStatement.DmlCB cb) {
        // The work is handed to the scheduler's deferred queue, and the callback receives the
        // results from there rather than from this call.
        Scheduler.get().scheduleDeferred(() -> {
            try {
                // One count per processed statement, in statement order.
                cb.onOk(executeSync(dmlStmtList).toArray(new Integer[0]));
            } catch (SQLException e) {
                cb.onFailure(e);
            }
        });
    }

    @Override
    public void executeQuery(List<SelectStmt> selectList, MibStatement.SelectCB cb) {
        Scheduler.get().scheduleDeferred(() -> {
            try {
                cb.onOk(executeQuerySync(selectList));
            } catch (SQLException e) {
                cb.onFailure(e);
            } catch (Exception e) {
                // Non-SQL exceptions are routed through callOnFailure instead of being passed to
                // the callback unchanged.
                callOnFailure(e,cb);
            }
        });
    }

    @Override
    public List<Integer> executeSync(List<DMLStmt> dmlStmtList) throws SQLException {

        // Statements are applied one by one, and nothing is rolled back. If the third statement
        // fails, the first two stay applied and no counts are returned.
        try {
            List<Integer> updateCount = new ArrayList<>();
            // Any DMLStmt that is not an update, delete or insert is skipped and adds no count, so
            // the result can be shorter than the input.
            for (DMLStmt dmlStmt : dmlStmtList) {
                if (dmlStmt instanceof UpdateStmt) {
                    updateCount.add(executeUpdate(dmlStmt));
                } else if (dmlStmt instanceof DeleteFromStmt) {
                    updateCount.add(executeDelete(dmlStmt));
                } else if (dmlStmt instanceof InsertIntoStmt) {
                    updateCount.add(executeInsert(dmlStmt));
                }
            }

            return updateCount;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            // Any other exception is converted by castException, so callers only see SQLException.
            throw castException(e);
        }

    }

    @Override
    public boolean supportsSyncAccess() {
        return true;
    }

    @Override
    @GwtIncompatible
    public void close() throws SQLException {

    }

    @Override
    public List<NavigableResultSet> executeQuerySync(List<SelectStmt> selectList) throws SQLException {
        // Being a map, this holds one RequestData per key, so every select that resolves to the
        // same key shares one fetched result set.
        Map<NamedKey, RequestData> requestMap = new TreeMap<>();
        for (SelectStmt selectStmt : selectList) {
            createSingleQueryRequest(mib, selectStmt,requestMap);
        }

        if (LOGGER.isLoggable(Level.FINE)) {
            StringBuilder sb = new StringBuilder("Request");
            for (Map.Entry<NamedKey, RequestData> entry : requestMap.entrySet()) {
                sb.append("\nKey: ").append(entry.getKey().toString());
                sb.append("\nValue: ").append(Arrays.deepToString(entry.getValue().attributeList.toArray()));
            }
            LOGGER.fine(sb.toString());
        }
        for (Map.Entry<? extends Key, RequestData> entry : requestMap.entrySet()) {
            Key key = entry.getKey();
            // A non-empty attribute list means a MIB table read. An empty one is taken as an HTTP
            // request key whose result comes from httpResponseMap.
            if (!entry.getValue().attributeList.isEmpty()) {

                MibTable table = getTable(((NamedKey) key).getObjectName());
                RequestData requestData = entry.getValue();
                // Builds the text of a plain select and parses it again to get the base-table
                // attributes. For example, attributes a and b on table t give "select a, b from
                // t".
                String selectString = "select ";
                for (int i = 0; i < requestData.attributeList.toArray().length; i++) {
                    ObjectName n = (ObjectName) requestData.attributeList.toArray()[i];
                    if (i>0){
                        selectString += ", ";
                    }
                    selectString +=n.getName();
                }
                selectString +=" from "+((NamedKey) key).getName();
                SelectStmt select = (SelectStmt) processor.compute3(selectString).get(0);
                // The lookup result is checked only after the generated select is parsed, so a
                // parse error is raised before "Table not found".
                if (table == null) {
                    throw new SQLException("Table not found: " + ((NamedKey) key).getName());
                }
                requestData.resultSet = getResultSet(table, select.getAttributesForBaseTable());
            } else {
                // The stored response text is converted with String.getBytes(), which uses the
                // platform default charset, and then wrapped as a tunnel message.
                entry.getValue().resultSet = new HTTPResultSet(new HttpTunnelMessage(httpResponseMap.get(((HTTPRequestKey) key).url).getBytes()));
            }
        }

        if (LOGGER.isLoggable(Level.FINE)) {
            StringBuilder sb = new StringBuilder("Response");
            sb.append("\n");
            for (Map.Entry<? extends Key, RequestData> entry : requestMap.entrySet()) {
                sb.append("Key: ").append(entry.getKey().toString());
                sb.append("\n");
                sb.append("Value: ").append(entry.getValue().resultSet.toString());
            }
            LOGGER.fine(sb.toString());
        }

        List<NavigableResultSet> l = new ArrayList<>();
        for (SelectStmt selectStmt : selectList) {
            // Every result set is already filled, so each select is evaluated against the shared
            // map; results keep the order of selectList.
            l.add(evaluateSingleQueryResponse(mib, selectStmt, null, requestMap));
        }

        return l;
    }

    /**
     * Creates one entry per value row and returns the number of rows. Rows inserted before a
     * failing row stay in the table.
     */
    private int executeInsert(DMLStmt dmlStmt) throws SQLException, IllegalArgumentException {
        InsertIntoStmt insertStmt = (InsertIntoStmt) dmlStmt;
        try {
            MibTable sourceTable = getTable(insertStmt.getFullyQualifiedTableName());
            ObjectType parent = (ObjectType) sourceTable.getParentAttribute();
            String rowStatusAttribute = parent.getRowStatusAttribute().getName();
            for (HashMap<String, AbstractStmt.Value> values : insertStmt.getValueList()) {
                // The index values go in the order of the table's index, not of the column list.
                List<ASN1Class> l = new ArrayList<>();
                // A row that leaves out an index column gives a shorter index. With index (a, b)
                // and a row holding only a, the entry is created with one index value.
                for (MibTable.IndexAttribute indexAttribute : sourceTable.getIndexAttributesArray()) {
                    AbstractStmt.Value v = values.get(indexAttribute.getName());
                    if (v != null) {
                        l.add(SQLUtils.convert2ASN1(v.getName(), v.getValue(), sourceTable));
                    }
                }
                MibTableEntry entry;
                entry = sourceTable.createTableEntry(l.toArray(new ASN1Class[0]));
                // Order matters: the handler sees the entry first, then it is added, then its
                // RowStatus is set from the statement, and only then are the other columns
                // written.
                onNewEntryHandler.newInactiveEntry(this, entry);
                sourceTable.addEntry(entry);
                entry.setValue(rowStatusAttribute,
                        Integer32.valueOf(insertStmt.getRowStatusValue().intValue()));
                for (AbstractStmt.Value v : values.values()) {
                    // Index columns are skipped here because they were already used to create the
                    // entry's index.
                    if (!parent.isPartOfIndex(v.getName())) {
                        entry.setValue(v.getName(), SQLUtils.convert2ASN1(v.getName(), v.getValue(), sourceTable));
                    }
                }
            }
        } catch (MibTableEntry.InvalidValueException e) {
            throw e;
        } catch (IllegalArgumentException ex) {
            // A value that fails conversion becomes a SQLDataException carrying the
            // WRONG_DATA_TYPE vendor code.
            throw new SQLDataException("", "", VendorCodeError.Error.WRONG_DATA_TYPE.getCode());
        }

        return insertStmt.getValueList().size();
    }

    /**
     * Removes each entry that matches the WHERE clause and returns how many were removed. After
     * each removal it calls itself again on the shortened list. With three matches the count is 1
     * + (1 + (1 + 0)) = 3.
     */
    private int executeDelete(DMLStmt dmlStmt) throws SQLException {
        DeleteFromStmt deleteStmt = (DeleteFromStmt) dmlStmt;
        MibTable sourceTable = getTable(deleteStmt.getTableName().toString());
        int updateCount = 0;

        for (MibTableEntry entry : sourceTable.getEntryList()) {
            if (new Expression(entry).evaluateSearchCondition(deleteStmt.getWhere())) {
            	// The handler runs while the entry is still in the table and its RowStatus is
            	// unchanged.
            	onDeleteHandler.deleteEntry(this, entry);
            	ObjectType parent = (ObjectType) entry.getMibTable().getParentAttribute();
            	ObjectType rowStatusAttribute = parent.getRowStatusAttribute();
            	// RowStatus is set to DESTROY before the entry is removed, so anything that reacts
            	// to that value still finds the entry in its table.
            	entry.setValue(rowStatusAttribute.getName(),
            			Integer32.valueOf(SNMPv2_TC.RowStatus.DESTROY.getValue().intValue()));
                sourceTable.removeEntry(entry);
                updateCount++;
                // the entry list changed, so restart the search on the remaining entries
                updateCount += executeDelete(dmlStmt);
                // Breaking out stops iteration over the list that was just modified; the recursive
                // call has already handled all remaining matches.
                break;

            }
        }

        return updateCount;
    }



    /**
     * Each matching entry receives every SET value, and the count is the number of matching
     * entries. Entries updated before a failure keep their new values.
     */
    private int executeUpdate(DMLStmt dmlStmt) throws SQLException {
        UpdateStmt updateStmt = (UpdateStmt) dmlStmt;
        MibTable sourceTable = getTable(updateStmt.getFullyQualifiedTableName());
        int updateCount = 0;
        for (Object obj : sourceTable.getEntryList()) {
            MibTableEntry entry = (MibTableEntry) obj;
            if (new Expression(entry).evaluateSearchCondition(updateStmt.getWhere())) {
                updateCount++;
                for (AbstractStmt.Value value : updateStmt.getValues()) {
                    try {
                        // Conversion uses the entry's own table to look up the column's type.
                        ASN1Class asn1Value = SQLUtils.convert2ASN1(value.getName(), value.getValue(), entry.getMibTable());
                        entry.setValue(value.getName(), asn1Value);
                    } catch (MibTableEntry.InvalidValueException e) {
                        // The column name is attached so the caller can see which column was
                        // rejected.
                        e.setVariableName(value.getName());
                        throw (e);
                    } catch (IllegalArgumentException e) {
                        throw new SQLDataException("", "", VendorCodeError.Error.WRONG_DATA_TYPE.getCode());
                    }
                }
            }
        }
        return updateCount;
    }

    private MibTable getTable(String name) {
        return getTable(new ObjectName(name));
    }

    /**
     * Table names are compared with the parent attribute's name while ignoring namespaces. Returns
     * null when no table matches.
     */
    private MibTable getTable(ObjectName name) {
        for (MibTable table : tableList) {
            ObjectName parentName = new ObjectName(table.getParentAttribute().getName(),
                    table.getParentAttribute().getNamespace());
            if (parentName.equalsIgnoreNamespace(name)) {
                return table;
            }
        }

        return null;
    }

}
