/*
 * Turns SQL SELECT, INSERT, UPDATE and DELETE statements into MIB table reads and writes over an
 * SNMP client channel. A query fills a sorted request map from all its select statements. If
 * isMopsRequest accepts that map, one MibTable per key is refreshed in turn through QueryCB, and
 * then the result sets are built. An empty map is answered locally, and any other map goes out
 * over the restconf channel. DML work is chained through callbacks, so each statement, insert row
 * or entry write starts only from the previous step's success. When writeDataOnCommit is on, the
 * tables queried are collected in logTableList, and commit writes them to a config file and then
 * clears the list.
 */
package hmi.network.sql_lite;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.dom.base.XmlDocHelper;
import hmi.network.base.asn1.Integer32;
import hmi.network.base.callback.AsyncCallback;
import hmi.network.mib.MibAttribute;
import hmi.network.mib.ObjectName;
import hmi.network.mib.ObjectType;
import hmi.network.mib.constants.SNMPv2_TC;
import hmi.network.mib.table.AttributeNotDefinedException;
import hmi.network.mib.table.ClientChannel;
import hmi.network.mib.table.MibTable;
import hmi.network.mib.table.MibTableEntry;
import hmi.network.mib.table.TableAsyncCallback;
import hmi.network.ocf.OCFConfig;
import hmi.network.table.snmp.CommandRequesterChannel;
import hmi.network.table.snmp.SnmpDataProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SQL Data provider to query data from SNMP agent.
 * 
 * 
 */
class SQLSnmpDataProvider extends SQLDataProviderAdapter {

  private static final Logger LOGGER = Logger.getLogger("SQL.SNMP");
 
  /**
   * Channel behind every SnmpDataProvider created here, and the only channel that close() closes.
   */
  private final ClientChannel channel;

  /**
   * Used only for query maps that are neither MOPS requests nor empty.
   */
  private final ClientChannel restconfChannel;

  /**
   * Properties handed to each SnmpDataProvider, and also read for the writeDataOnCommit and
   * dataOnCommitFilename keys.
   */
  private final Map propInfo;

  /**
   * Pairs a queried table with the plain names of its requested columns, so that commit can write
   * them out.
   */
  private static class LogTableData {

    MibTable table = null;
    Set<String> attributeList = new HashSet<String>();

    /**
     * Only getName() is kept, so two ObjectNames that differ only in namespace collapse into one
     * set entry.
     */
    private LogTableData(MibTable t, Set<ObjectName> attributeList) {
      super();
      table = t;
      for (ObjectName on : attributeList) {
        this.attributeList.add(on.getName());
      }
    }
  }

  /**
   * Grows with every query while logging on commit is enabled, and is emptied only in commit's
   * finally block.
   */
  private final List<LogTableData> logTableList = new ArrayList<LogTableData>();

  SQLSnmpDataProvider(ClientChannel channel, ClientChannel restconfChannel, Map propInfo,
      XmlDocHelper xmlDocHelper) throws IOException {
    super(xmlDocHelper);
    this.channel = channel;
    this.restconfChannel = restconfChannel;
    this.propInfo = propInfo;
  }

  /**
   * Linear search that compares each table's parent attribute name with name, ignoring namespaces.
   * It returns the first match, or null when none matches.
   */
  private MibTable getTable(List<MibTable> tableList, ObjectName name) {
    for (MibTable table : tableList) {
      ObjectName parentName = new ObjectName(table.getParentAttribute().getName(),
          table.getParentAttribute().getNamespace());
      if (parentName.equalsIgnoreNamespace(name)) {
        return table;
      }
    }
    return null;
  }

  @Override
  public void setQueryTimeout(int seconds) {
    // TODO currently nothing would be done
  }

  @Override
  public void executeQuery(final List<SelectStmt> selectList, final MibStatement.SelectCB callback)
      throws SQLException {
    // A TreeMap gives the keys a stable sorted order, and QueryCB walks the same map again to
    // build the result sets.
    final Map<Key, RequestData> requestMap = new TreeMap<Key, RequestData>();
    for (SelectStmt selectStmt : selectList) {
      createSingleQueryRequest(mib, selectStmt, requestMap);
    }
    if (isMopsRequest(requestMap)) {
      final List<MibTable> tableList = new ArrayList<MibTable>();
      for (Key key : requestMap.keySet()) {
        // Every key in a MOPS request map must be a NamedKey, or this cast throws
        // ClassCastException.
        ObjectName name = ((NamedKey) key).getObjectName();
        List<String> colNames = new ArrayList<String>();
        for (ObjectName on : requestMap.get(key).attributeList) {
          colNames.add(on.getName());
        }
        MibTable t = null;
        // An entry attribute gets a table with no column list, while any other attribute fetches
        // only the requested columns.
        if (mib.getMibAttribute(name).isEntry()) {
          t = new MibTable(mib, name);
        } else {
          t = new MibTable(mib, name, colNames.toArray(new String[0]));
        }
        t.setDataProvider(new SnmpDataProvider(channel, propInfo, t));
        tableList.add(t);
        // Recorded here so that commit can write this table's data to the log file.
        if (isLogWriteOnCommitEnabled()) {
          logTableList.add(new LogTableData(t, requestMap.get(key).attributeList));
        }
      }
      // With no tables to fetch, each select is evaluated straight against the request map.
      if (tableList.isEmpty()) {
        List<NavigableResultSet> l = new ArrayList<NavigableResultSet>();
        for (SelectStmt selectStmt : selectList) {
          l.add(evaluateSingleQueryResponse(mib, selectStmt, null, requestMap));
        }
        callback.onOk(l);
      } else {
        // The iterator is shared with QueryCB: the first table is refreshed here, and each
        // QueryCB.onSuccess refreshes the next, so the fetches never overlap.
        Iterator<MibTable> it = tableList.iterator();
        TableAsyncCallback tCallBack = new QueryCB(callback, it, tableList, requestMap, selectList);
        it.next().refresh(tCallBack);
      }
    } else if (requestMap.isEmpty()) {
      processLocalRequest(requestMap, selectList, callback);
    } else {
      processRestconfRequest(requestMap, selectList, callback, restconfChannel, propInfo);
    }
  }

  /**
   * True only if the key exists and its value's string form is "true" in any case, so "TRUE"
   * enables logging and "yes" does not.
   */
  private boolean isLogWriteOnCommitEnabled() {
    return propInfo.containsKey("writeDataOnCommit")
        && Boolean.parseBoolean(propInfo.get("writeDataOnCommit").toString());
  }

  /**
   * Fetches the index columns, the row-status column and every variable the WHERE clause uses, so
   * the condition can be evaluated on each fetched row. For example, index ifIndex, status rs and
   * WHERE x = 1 give columns [ifIndex, rs, x], and the contains check skips repeats.
   * RefreshDeleteCB carries on after the refresh.
   */
  private void executeDelete(DeleteFromStmt deleteStmt, final MibStatement.DmlCB cb) throws SQLException {
    ObjectType parent = mib.getObjectType(deleteStmt.getTableName());
    final String rowStatusAttributeName = parent.getRowStatusAttribute().getName();
    final List<String> attributeList = new ArrayList<String>(parent.getIndexList());
    attributeList.add(rowStatusAttributeName);
    for (String requiredRPNVar : SQLUtils.getVariables(deleteStmt.getWhere())) {
      if (!attributeList.contains(requiredRPNVar)) {
        attributeList.add(requiredRPNVar);
      }
    }
    MibTable table = new MibTable(mib, deleteStmt.getTableName(),
        attributeList.toArray(new String[attributeList.size()]));
    table.setDataProvider(new SnmpDataProvider(channel, propInfo, table));
    table.refresh(new RefreshDeleteCB(cb, table, deleteStmt, rowStatusAttributeName));
  }

  /**
   * One INSERT may carry several value rows, and SingleInsertCB inserts them one after another.
   * The list must hold at least one row, because next() is called without a hasNext() check.
   */
  private void executeInsert(InsertIntoStmt insertStmt, MibStatement.DmlCB cb) throws SQLException {
    List<HashMap<String, AbstractStmt.Value>> ext = insertStmt.getValueList();
    final Iterator<HashMap<String, AbstractStmt.Value>> dmlIterator = ext.iterator();
    SingleInsertCB singleCB = new SingleInsertCB(insertStmt, dmlIterator, cb);
    executeSingleInsert(insertStmt, dmlIterator.next(), singleCB);
  }

  /**
   * Builds a fresh table for each row, holding the row-status column plus the columns being set.
   * Values are converted to ASN.1 using that table's column types, and the single entry is written
   * with InsertCB.
   */
  private void executeSingleInsert(InsertIntoStmt insertStmt, HashMap<String, AbstractStmt.Value> values,
      SingleInsertCB cb) throws SQLException {
    ObjectType parent = mib.getObjectType(insertStmt.getFullyQualifiedTableName());
    final String rowStatusAttributeName = parent.getRowStatusAttribute().getName();
    List<String> attributeList = new ArrayList<String>();
    attributeList.add(rowStatusAttributeName);
    attributeList.addAll(getNames(values.values().toArray(new AbstractStmt.Value[0])));
    MibTable table = new MibTable(mib, insertStmt.getTableName(),
        attributeList.toArray(new String[attributeList.size()]));
    table.setDataProvider(new SnmpDataProvider(channel, propInfo, table));

    MibTableEntry entry = table.createTableEntry();
    for (AbstractStmt.Value value : values.values()) {
      entry.setValue(value.getName(), SQLUtils.convert2ASN1(value.getName(), value.getValue(), table));
    }
    // The row status is set last, so it overrides any value the row gives for the same column.
    entry.setValue(rowStatusAttributeName, Integer32.valueOf(insertStmt.getRowStatusValue().intValue()));
    entry.write(new InsertCB(cb));
  }

  /**
   * Runs the statements strictly in order, with SingleDmlCB starting the next one on success. An
   * empty list throws NoSuchElementException at next().
   */
  @Override
  public void execute(List<DMLStmt> dmlStmtList, MibStatement.DmlCB cb) throws SQLException {
    final Iterator<DMLStmt> dmlIterator = dmlStmtList.iterator();
    MibStatement.DmlCB singleCB = new SingleDmlCB(dmlIterator, cb);
    executeDML(dmlIterator.next(), singleCB);
  }

  /**
   * A statement of any other DMLStmt type starts no request.
   */
  private void executeDML(DMLStmt dmlStmt, MibStatement.DmlCB cb) throws SQLException {
    if (dmlStmt instanceof UpdateStmt) {
      executeUpdate((UpdateStmt) dmlStmt, cb);
    } else if (dmlStmt instanceof InsertIntoStmt) {
      executeInsert((InsertIntoStmt) dmlStmt, cb);
    } else if (dmlStmt instanceof DeleteFromStmt) {
      executeDelete((DeleteFromStmt) dmlStmt, cb);
    }
  }

  /**
   * Reads a table of index columns, SET columns and WHERE variables, keeps the rows that match,
   * and writes back through a second table that holds only the index and SET columns.
   */
  private void executeUpdate(UpdateStmt updateStmt, MibStatement.DmlCB cb) throws SQLException {
    Set<String> attributeList = new HashSet<String>();
    final MibAttribute attr = mib.getMibAttribute(updateStmt.getFullyQualifiedTableName());
    // add all index columns to make resulting table rows unique 
    if (attr instanceof ObjectType) {
      final ObjectType parent = (ObjectType) attr;
      attributeList.addAll(parent.getIndexList());
      // if the type is an AUGMENTS we need also the augmented indices.
      if (parent.getAugments() != null) {
        attributeList.addAll(parent.getAugmentedIndexList());
      }
    }
    for (AbstractStmt.Value value : updateStmt.getValues()) {
      attributeList.add(value.getName());
    }
    // Built before the WHERE variables are added, so columns used only in the condition are never
    // written back.
    final MibTable writeTable = new MibTable(mib, updateStmt.getTableName(), attributeList
        .toArray(new String[attributeList.size()]));
    // Because attributeList is a HashSet, a column named in both SET and WHERE appears once, and
    // the column order follows hash order.
    attributeList.addAll(SQLUtils.getVariables(updateStmt.getWhere()));
    MibTable table = new MibTable(mib, updateStmt.getTableName(), attributeList
        .toArray(new String[attributeList.size()]));
    table.setDataProvider(new SnmpDataProvider(channel, propInfo, table));
    writeTable.setDataProvider(new SnmpDataProvider(channel, propInfo, writeTable));
    table.refresh(new UpdateCB(cb, table, updateStmt, writeTable));
  }

  /**
   * After the refresh, keeps the rows that match the WHERE clause and writes them one at a time,
   * with UpdateWriteCB driving each following write.
   */
  private static class UpdateCB implements TableAsyncCallback {

    private final MibStatement.DmlCB cb;

    private final MibTable table;

    private final UpdateStmt updateStmt;

    private final MibTable writeTable;

    public UpdateCB(MibStatement.DmlCB cb, MibTable table, UpdateStmt updateStmt, MibTable writeTable) {
      this.cb = cb;
      this.table = table;
      this.updateStmt = updateStmt;
      this.writeTable = writeTable;
    }

    @Override
    public void onFailure(Exception caught) {
      cb.onFailure(caught);
    }

    @Override
    public void onSuccess() {
      List<MibTableEntry> l = new ArrayList<MibTableEntry>();
      for (MibTableEntry entry : table.getEntryList()) {
        try {
          if (new Expression(entry).evaluateSearchCondition(updateStmt.getWhere())) {
            l.add(entry);
          }
        } catch (SQLException ex) {
          // A failed evaluation propagates out of onSuccess to its caller instead of reaching
          // cb.onFailure.
          throw new RuntimeException(ex);
        }
      }
      Iterator<MibTableEntry> it = l.iterator();
      final TableAsyncCallback writeCB = new UpdateWriteCB(it);
      writeEntry(it, writeCB);
    }

    /**
     * Writes the next matching row: it creates an entry with the same index in writeTable and sets
     * every SET value on it. When no row remains, it reports 1 whatever the number of rows
     * written, including zero.
     */
    private void writeEntry(Iterator<MibTableEntry> it, TableAsyncCallback writeCB)
        throws AttributeNotDefinedException {
      if (it.hasNext()) {
        final MibTableEntry entry = it.next();
        MibTableEntry writeEntry = writeTable.createEntry(entry.getIndex());
        for (AbstractStmt.Value value : updateStmt.getValues()) {
          try {
            writeEntry.setValue(value.getName(),
                SQLUtils.convert2ASN1(value.getName(), value.getValue(), table));
          } catch (NumberFormatException nf) {
            // A number that cannot be parsed becomes an SQLDataException with the WRONG_DATA_TYPE
            // vendor code. The return ends the chain, and rows already written stay written.
            cb.onFailure(new SQLDataException("", "", VendorCodeError.Error.WRONG_DATA_TYPE.getCode()));
            return;
          } catch (SQLException ex) {
            cb.onFailure(ex);
            return;
          }
        }
        writeEntry.write(writeCB);
      } else {
        cb.onOk(1);
      }
    }

    /**
     * An inner class, so it can reach UpdateCB's cb and writeEntry. Each successful write starts
     * the next one.
     */
    private class UpdateWriteCB implements TableAsyncCallback {

      private final Iterator<MibTableEntry> it;

      public UpdateWriteCB(Iterator<MibTableEntry> it) {
        this.it = it;
      }

      @Override
      public void onFailure(Exception caught) {
        UpdateCB.this.cb.onFailure(caught);
      }

      @Override
      public void onSuccess() {
        UpdateCB.this.writeEntry(it, this);
      }
    }
  }

  private Collection<String> getNames(AbstractStmt.Value[] values) {
    List<String> l = new ArrayList<String>(values.length);
    for (AbstractStmt.Value value : values) {
      l.add(value.getName());
    }
    return l;
  }

  /**
   * Closes only the SNMP channel; restconfChannel is not closed here.
   */
  @Override
  public void close(AsyncCallback cb) {
    channel.close(cb);
  }

  /**
   * Adapts a single-row table write to SingleInsertCB, and each success counts as one inserted
   * row.
   */
  private static class InsertCB implements TableAsyncCallback {

    private final SingleInsertCB cb;

    public InsertCB(SingleInsertCB cb) {
      this.cb = cb;
    }

    @Override
    public void onFailure(Exception caught) {
      cb.onFailure(caught);
    }

    @Override
    public void onSuccess() {
      LOGGER.finest("");
      cb.onOk(1);
    }

  }

  /**
   * Each success starts the next statement with this same callback. An exception while starting it
   * goes straight to the outer callback.
   */
  private class SingleDmlCB implements MibStatement.DmlCB {
    private final Iterator<DMLStmt> dmlIterator;
    private final MibStatement.DmlCB cb;

    public SingleDmlCB(Iterator<DMLStmt> dmlIterator, MibStatement.DmlCB cb) {
      this.dmlIterator = dmlIterator;
      this.cb = cb;
    }

    @Override
    public void onOk(Integer... updateCount) {
      LOGGER.finest("Update(s): " + Arrays.deepToString(updateCount));
      if (dmlIterator.hasNext()) {
        try {
          executeDML(dmlIterator.next(), this);
        } catch (Exception ex) {
          cb.onFailure(ex);
        }
      } else {
        // Only the last statement's first count reaches the caller. For example, a three-row
        // insert followed by a delete reports the delete's 1.
        cb.onOk(updateCount[0]);
      }
    }

    @Override
    public void onFailure(Exception e) {
      callOnFailure(e, cb);
    }
  }

  /**
   * Counts the rows written successfully, whatever count onOk receives, and after the last row
   * reports the total: three rows give onOk(3).
   */
  private class SingleInsertCB implements MibStatement.DmlCB {

    private final MibStatement.DmlCB cb;

    private final InsertIntoStmt insertStmt;

    private final Iterator<HashMap<String, AbstractStmt.Value>> valueIt;

    private int inserted = 0;

    public SingleInsertCB(InsertIntoStmt insertStmt, Iterator<HashMap<String, AbstractStmt.Value>> dmlIterator,
        MibStatement.DmlCB cb) {
      this.valueIt = dmlIterator;
      this.insertStmt = insertStmt;
      this.cb = cb;
    }

    @Override
    public void onOk(Integer... updateCount) {
      inserted++;
      if (valueIt.hasNext()) {
        try {
          executeSingleInsert(insertStmt, valueIt.next(), this);
        } catch (Exception ex) {
          cb.onFailure(ex);
        }
      } else {
        cb.onOk(inserted);
      }
    }

    @Override
    public void onFailure(Exception e) {
      callOnFailure(e, cb);
    }
  }

  /**
   * Writes the recorded tables as one OCFConfig. The target file is dataOnCommitFilename if set.
   * Otherwise, for a CommandRequesterChannel, it is a temporary file named like
   * "hostname-<random>.cfg", and for any other channel nothing is written. Any exception is
   * wrapped in SQLException.
   */
  @GwtIncompatible
  @Override
  public void commit() throws SQLException {
    if (isLogWriteOnCommitEnabled()) {
      try {
        Object logFileName = propInfo.get("dataOnCommitFilename");
        File tempfile = null;
        if (logFileName != null) {
          tempfile = new File(logFileName.toString());
        } else if (channel instanceof CommandRequesterChannel) {
          tempfile = File.createTempFile(((CommandRequesterChannel) channel).getAddress().getHostString()
              + "-", ".cfg");
        }
        if (tempfile != null) {
          List<MibTable> reducedTableList = new ArrayList<MibTable>();
          Set<String> allAttributes = new HashSet<String>();
          for (LogTableData t : logTableList) {
            reducedTableList.add(t.table);
            // The writer gets one union of column names across all recorded queries, not a
            // separate set per table.
            allAttributes.addAll(t.attributeList);
          }
          OCFConfig ocfConfig = new OCFConfig(reducedTableList);
          MIBConfigWriter writer = new MIBConfigWriter(ocfConfig, allAttributes);
          try (FileOutputStream fos = new FileOutputStream(tempfile)) {
            writer.write(fos);
          }
        }
      } catch (Exception e) {
        throw new SQLException("Error on write log file", e);
      } finally {
        // Cleared even after a failure, so the next commit logs only the queries made after this
        // one.
        logTableList.clear();
      }
    }
  }

  /**
   * Refreshes the remaining tables one by one. After the last one, it builds a result set for each
   * request key and evaluates each original select against the filled map.
   */
  private class QueryCB implements TableAsyncCallback {

    private final MibStatement.SelectCB cb;

    private final Iterator<MibTable> it;

    private final List<MibTable> tableList;

    private final Map<Key, RequestData> requestMap;

    private final List<SelectStmt> selectStmtList;

    public QueryCB(MibStatement.SelectCB cb, Iterator<MibTable> it, List<MibTable> tableList,
        Map<Key, RequestData> requestMap, List<SelectStmt> selectStmtList) {
      this.cb = cb;
      this.it = it;
      this.tableList = tableList;
      this.requestMap = requestMap;
      this.selectStmtList = selectStmtList;
    }

    @Override
    public void onFailure(Exception caught) {
      cb.onFailure(caught);
    }

    @Override
    public void onSuccess() {
      if (it.hasNext()) {
        it.next().refresh(this);
      } else {
        if (LOGGER.isLoggable(Level.FINE)) {
          for (MibTable table : tableList) {
            LOGGER.fine("Table: " + table.getName());
            LOGGER.fine(table.toString());
          }
        }
        try {
          for (Key key : requestMap.keySet()) {
            ObjectName name = ((NamedKey) key).getObjectName();
            final MibTable table = getTable(tableList, name);
            final RequestData requestData = requestMap.get(key);
            // Builds a select over the requested columns, for example attributes a and b on name X
            // give "select a, b from " followed by X as an SQL identifier. The processor then
            // parses it to get the base-table attributes.
            StringBuilder select = new StringBuilder("select ");
            boolean first = true;
            for (ObjectName on : requestData.attributeList) {
              if (first) {
                first = false;
              } else {
                select.append(", ");
              }
              select.append(on.getName());
            }
            select.append(" from ");
            select.append(SQLUtils.convertToSQLIdentifier(name.getFullyQualifiedName()));
            // Stored on the RequestData so that evaluateSingleQueryResponse can read it.
            requestData.resultSet = (SQLSnmpDataProvider.this).getResultSet(table,
                (processor.computeSingle(select.toString(), SelectStmt.class)).getAttributesForBaseTable());
          }
          List<NavigableResultSet> l = new ArrayList<NavigableResultSet>();
          for (SelectStmt selectStmt : selectStmtList) {
            l.add(evaluateSingleQueryResponse(mib, selectStmt, null, requestMap));
          }
          cb.onOk(l);
        } catch (SQLException ex) {
          cb.onFailure(ex);
        }
      }
    }
  }

  /**
   * Keeps the rows that match the WHERE clause and sets the row status of each to DESTROY, one
   * write at a time through WriteDeleteCB. With no match, it reports 1 at once.
   */
  private static class RefreshDeleteCB implements TableAsyncCallback {

    private final MibStatement.DmlCB cb;

    private final MibTable table;

    private final DeleteFromStmt deleteStmt;

    private final String rowStatusAttributeName;

    public RefreshDeleteCB(MibStatement.DmlCB cb, MibTable table, DeleteFromStmt deleteStmt,
        String rowStatusAttributeName) {
      this.cb = cb;
      this.table = table;
      this.deleteStmt = deleteStmt;
      this.rowStatusAttributeName = rowStatusAttributeName;
    }

    @Override
    public void onFailure(Exception caught) {
      cb.onFailure(caught);
    }

    @Override
    public void onSuccess() {
      List<MibTableEntry> l = new ArrayList<MibTableEntry>();
      for (MibTableEntry entry : table.getEntryList()) {
        try {
          if (new Expression(entry).evaluateSearchCondition(deleteStmt.getWhere())) {
            l.add(entry);
          }
        } catch (SQLException ex) {
          throw new RuntimeException(ex);
        }
      }
      Iterator<MibTableEntry> it = l.iterator();
      final TableAsyncCallback writeCB = new WriteDeleteCB(cb, it, rowStatusAttributeName);
      if (it.hasNext()) {
        MibTableEntry entry = it.next();
        entry.setValue(rowStatusAttributeName,
            Integer32.valueOf(SNMPv2_TC.RowStatus.DESTROY.getValue().intValue()));
        entry.write(writeCB);
      } else {
        cb.onOk(1);
      }
    }
  }

  /**
   * Each successful write destroys the next matching row. At the end it reports 1 whatever the
   * number of rows deleted.
   */
  private static class WriteDeleteCB implements TableAsyncCallback {

    private final MibStatement.DmlCB cb;

    private final Iterator<MibTableEntry> it;

    private final String rowStatusAttributeName;

    public WriteDeleteCB(MibStatement.DmlCB cb, Iterator<MibTableEntry> it, String rowStatusAttributeName) {
      this.cb = cb;
      this.it = it;
      this.rowStatusAttributeName = rowStatusAttributeName;
    }

    @Override
    public void onFailure(Exception caught) {
      cb.onFailure(caught);
    }

    @Override
    public void onSuccess() {
      if (it.hasNext()) {
        final MibTableEntry entry = it.next();
        entry.setValue(rowStatusAttributeName,
            Integer32.valueOf(SNMPv2_TC.RowStatus.DESTROY.getValue().intValue()));
        entry.write(this);
      } else {
        cb.onOk(1);
      }
    }
  }
}
