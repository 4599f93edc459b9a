package hmi.network.sql_lite;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.dom.base.XmlDocHelper;
import hmi.network.mib.MibAttribute;
import hmi.network.mib.ObjectName;
import hmi.network.mib.ObjectType;
import hmi.network.mib.constants.SNMPv2_TC;
import hmi.network.mib.table.ClientChannel;
import hmi.network.mib.table.MibMessage;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
* The MOPS database data provider.
*/
@GwtIncompatible
class SQLSyncMopsDataProvider extends SQLMopsDataProvider {

    /**
     * Instantiation of a new SQLSyncMopsDataProvider.
     *
     * @param connection  the connection channel
     * @param restconfChannel  the restconf Channel
     * @param xmlDocHelper helper for transforming xml document to string
     * @param propInfo     generic properties
     */
    SQLSyncMopsDataProvider(ClientChannel connection, ClientChannel restconfChannel, XmlDocHelper xmlDocHelper,
            Map<String, Object> propInfo) {
        super(connection, restconfChannel, xmlDocHelper, propInfo);
    }

    /**
     * Executes the SQL select value requests to the server or fetches the data from
     * the sent request data.
     *
     * @param selectList map the select stmt for each current ResultSet.
     * @return current result sets in order of the stmt list.
     * @throws SQLException if the operation fails.
     */
    @Override
    synchronized public List<NavigableResultSet> executeQuerySync(List<SelectStmt> selectList) throws SQLException {
        // A TreeMap keeps the request keys ordered, so the generated request is the same for the
        // same set of selects.
        Map<SQLDataProviderAdapter.Key, SQLDataProviderAdapter.RequestData> requestMap = new TreeMap<>();
        List<NavigableResultSet> l = new ArrayList<>();

        for (SelectStmt selectStmt : selectList) {
            // All selects are collected into one request map, so a single MOPS request can serve
            // every statement.
            createSingleQueryRequest(mib, selectStmt, requestMap);
        }

        if (isMopsRequest(requestMap)) {
            NetconfRequest xmlRequest = transformToMopRequest(requestMap);
            String data = xmlHelper.transformToString(xmlRequest.getDocument());
            // Both the outgoing request and the received response are validated before use.
            validate(data);

            String received = convert2String(sendAndReceive(connection, data));
            validate(received);
            transferToInternalData(received, requestMap, xmlRequest);

            if (isLogWriteOnCommitEnabled()) {
                // The raw Map cast lets the request map be stored in commitTableList, whose
                // declared types differ.
                commitTableList.putAll((Map) requestMap);
            }

            // Result sets are returned in the order of selectList.
            for (SelectStmt selectStmt : selectList) {
                l.add(evaluateSingleQueryResponse(mib, selectStmt, null, requestMap));
            }
        } else if (requestMap.isEmpty()) {
            // When no select needed remote data, exactly one result set is built locally from all
            // selects.
            l.add(processLocalRequest(requestMap, selectList));
        } else {
            l.addAll(processHttpRequest(requestMap, selectList, restconfChannel, propInfo));
        }

        return l;
    }

    private String convert2String(MibMessage rcvMsg) throws SQLException {
        try {
            // An IOException here means the received data could not be unzipped.
            String received = convertXMLByte2String(rcvMsg.getData());
            LOGGER.fine("Received: " + received);
            return received;
        } catch (IOException ex) {
            throw new SQLException("Error on unzip the data", ex);
        }
    }

    /**
     * Executes the SQL DML statements synchronously on the server.
     *
     * @param dmlStatementList the insert, delete and update statements.
     * @return the update results as a list.
     * @throws SQLException if the operation fails.
     */
    @Override
    synchronized public List<Integer> executeSync(List<DMLStmt> dmlStatementList) throws SQLException {
        List<Integer> l = new ArrayList<>();
        // One count per statement, in statement order; an unsupported statement throws after
        // earlier statements have already been sent.
        for (DMLStmt dmlStmt : dmlStatementList) {
            if (dmlStmt instanceof InsertIntoStmt) {
                l.add(executeInsertInto((InsertIntoStmt) dmlStmt));
            } else if (dmlStmt instanceof DeleteFromStmt) {
                l.add(executeDeleteWithoutFilterSupport((DeleteFromStmt) dmlStmt));
            } else if (dmlStmt instanceof UpdateStmt) {
                l.add(executeUpdateWithoutFilterSupport((UpdateStmt) dmlStmt));
            } else {
                throw new SQLFeatureNotSupportedException("Unsupported DML Statement");
            }
        }
        return l;
    }

    /**
     * Returns that the data provider execute the call synchron.
     *
     * @return true
     */
    @Override
    synchronized public boolean supportsSyncAccess() {
        return true;
    }

    private int executeUpdateWithoutFilterSupport(UpdateStmt updateStmt) throws SQLException {
        MibAttribute attr = mib.getMibAttribute(updateStmt.getFullyQualifiedTableName());
        SQLsearch_condition whereNode = updateStmt.getWhere();
        // Table entries and filtered updates first select the matching rows, then update each row
        // by its index; otherwise one update is sent without index values.
        if (attr.isEntry() || whereNode != null) {
            return executeSingleUpdateWithoutIndex(updateStmt);
        }
        return executeSingleUpdateWithIndex(updateStmt);
    }

    private int executeSingleUpdateWithoutIndex(UpdateStmt updateStmt) throws SQLException {
        SelectStmt selectStmt = generateSelectStmtFromWhere(updateStmt.getFullyQualifiedTableName(),
                updateStmt.getWhere(), true);
        int updateCount = 0;
        // The nested call to the synchronized executeQuerySync works because Java monitors are
        // reentrant.
        for (NavigableResultSet rs : executeQuerySync(Arrays.asList(selectStmt))) {
            for (NavigableResultSet.Entry entry : ((NavigableResultSetImpl) rs).getEntryList(updateStmt.getWhere(),
                    null)) {
                updateCount = executeUpdateFromIndexResult(updateStmt, entry, updateCount);
            }
        }
        return updateCount;
    }

    /**
     * Returns true if the current row status is active and the update sets neither
     * the row status nor an active attribute, so the row status has to be set to
     * not in service.
     */
    private boolean isWriteRowStatusInactiveRequired(UpdateStmt updateStmt, NavigableResultSet.Entry indexEntry)
            throws SQLException {
        boolean required = false;
        MibAttribute a = mib.getMibAttribute(updateStmt.getFullyQualifiedTableName());
        if (a instanceof ObjectType) {
            ObjectType rowStatus = ((ObjectType) a).getRowStatusAttribute();
            if (rowStatus != null) {
                Integer currentRowStatusValue = indexEntry.getObject(rowStatus.getName(), Integer.class);
                required = !updateStmt.isValueUpdated(rowStatus.getName());
                // The row status must be active for the switch to not in service to be needed.
                required &= currentRowStatusValue.equals(SNMPv2_TC.RowStatus.ACTIVE.getValue());
                required &= !updateStmt.isWriteActiveAll();
                for (String active : updateStmt.getActveList()) {
                    // Updating any single active attribute counts as writing all of them, so no
                    // row status change is needed.
                    if (updateStmt.isValueUpdated(active)) { // set one active equal write all
                        required = false;
                        break;
                    }
                }
            }
        }
        return required;
    }

    private int executeUpdateFromIndexResult(UpdateStmt updateStmt, NavigableResultSet.Entry entry, int updateCount)
            throws SQLException {
        // In this branch the row is set to not in service first, then the requested values are
        // written together with the row status active again.
        if (isWriteRowStatusInactiveRequired(updateStmt, entry)) {
            ObjectType rowStatus = mib.getObjectType(updateStmt.getFullyQualifiedTableName()).getRowStatusAttribute();
            // generate a new update stmt for setting
            // the row status to not in service
            UpdateStmt updateStmtWithRowStatusNotInService = processor
                    .computeSingle("update  " + updateStmt.getTableName().getName() + " set " + rowStatus.getName()
                            + " = " + SNMPv2_TC.RowStatus.NOT_IN_SERVICE.getValue(), UpdateStmt.class);

            executeSingleUpdateWithIndex(updateStmtWithRowStatusNotInService,
                    buildIndexVariables(updateStmt.getTableName(), entry));
            UpdateStmt updateStmtWithIndex = createUpdateStatement(updateStmt);
            updateStmtWithIndex.set(new AbstractStmt.Value(rowStatus.getName(), SNMPv2_TC.RowStatus.ACTIVE.getValue()));
            updateCount += executeSingleUpdateWithIndex(updateStmtWithIndex,
                    buildIndexVariables(updateStmt.getTableName(), entry));
        } else {

            // generate the update stmt for this row
            UpdateStmt updateStmtWithIndex = createUpdateStatement(updateStmt);

            updateCount += executeSingleUpdateWithIndex(updateStmtWithIndex,
                    buildIndexVariables(updateStmt.getTableName(), entry));
        }
        return updateCount;
    }

    private int executeDeleteWithoutFilterSupport(DeleteFromStmt deleteStmt) throws SQLException {
        AbstractStmt.Value[] indexValues = resolveToIndexAttributes(deleteStmt.getTableName().getFullyQualifiedName(),
                deleteStmt.getWhere());
        // If the WHERE clause resolves to index values, one row is deleted directly; otherwise the
        // matching rows are selected and deleted one by one.
        return indexValues.length > 0 ? executeSingleDeleteWithIndex(deleteStmt.getTableName(), indexValues)
                : executeSingleDeleteWithoutIndex(deleteStmt);
    }

    private int executeSingleDeleteWithoutIndex(DeleteFromStmt deleteStmt) throws SQLException {
        SelectStmt selectStmt = generateSelectStmtFromWhere(deleteStmt.getFullyQualifiedTableName(),
                deleteStmt.getWhere(), false);
        int updateCount = 0;
        // Only the first result set of the query is used.
        NavigableResultSet rs = executeQuerySync(Arrays.asList(selectStmt)).get(0);
        for (NavigableResultSet.Entry entry : ((NavigableResultSetImpl) rs).getEntryList(deleteStmt.getWhere(), null)) {
            updateCount += executeSingleDeleteWithIndex(deleteStmt.getTableName(),
                    buildIndexVariables(deleteStmt.getTableName(), entry));
        }
        return updateCount;
    }

    private int executeSingleUpdateWithIndex(UpdateStmt updateStmt, AbstractStmt.Value... indexValues)
            throws SQLException {
        NetconfRequest xmlRequest = createUpdateRequest(updateStmt, indexValues);
        String data = xmlHelper.transformToString(xmlRequest.getDocument());
        validate(data);

        String received = convert2String(sendAndReceive(connection, data));
        validate(received);
        evaluateDMLResponse(1, received, xmlRequest);
        // Each indexed update counts as one row, and evaluateDMLResponse is told to expect exactly
        // one.
        return 1;
    }

    private int executeSingleDeleteWithIndex(ObjectName tableName, AbstractStmt.Value... indexValues)
            throws SQLException {
        NetconfRequest xmlRequest = createDeleteRequest(tableName, indexValues);
        String data = xmlHelper.transformToString(xmlRequest.getDocument());
        validate(data);

        String received = convert2String(sendAndReceive(connection, data));
        validate(received);
        evaluateDMLResponse(1, received, xmlRequest);
        return 1;
    }

    private int executeInsertInto(InsertIntoStmt stmt) throws SQLException {
        int updateCount;
        NetconfRequest xmlRequest = createInsertIntoRequest(stmt);
        String data = xmlHelper.transformToString(xmlRequest.getDocument());
        validate(data);

        String received = convert2String(sendAndReceive(connection, data));
        validate(received);
        // The expected count is the number of value rows in the insert, e.g. 3 for a three-row
        // VALUES list.
        updateCount = evaluateDMLResponse(stmt.getValueList().size(), received, xmlRequest);
        return updateCount;
    }

    /**
     * Closes the connection channel.
     *
     * @throws Exception the connection exception.
     */
    @Override
    synchronized public void close() throws Exception {
        connection.close();
    }
}
