/*
 * Parses SQL text through an SQLTransformer and sends select, call, view and DML statements to an
 * SQLDataProvider, keeping the latest results so they can be read in a JDBC-like way. Each kind of
 * call has a synchronous path, used when the provider reports sync access, and a callback path in
 * which chain callbacks do the post-processing before the caller's callback runs. The blocking
 * overloads on the callback path wrap the call in SyncSelectCB or SyncDmlCB, which wait on their
 * own monitor for up to timeoutSec. postQuery sorts each result set by its ORDER BY, logs it,
 * stores it in mibResult and resets resultIterator. postDML stores updateCount. getResultSet,
 * getMoreResults and getUpdateCount then read that shared state at the resultIterator position.
 */
package hmi.network.sql_lite;

import com.google.gwt.core.shared.GwtIncompatible;

import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.SQLTimeoutException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import jsinterop.annotations.JsIgnore;
import jsinterop.annotations.JsType;

/**
 * Exposed to JavaScript as sql.Statement; members marked JsIgnore are left out of that export.
 */
@JsType(namespace="sql", name="Statement")
public class MibStatement {
    
    /**
     * Static and public, so one replaceable logger instance serves every statement; postQuery
     * hands it each select list and its results.
     */
    public static ResultSetLogger RESULTSET_LOGGER=new ResultSetLogger();
    
    private final SQLDataProvider provider;
    private final MibConnection connection;
    private final SQLTransformer processor;
    /**
     * One logger shared by all instances and by the nested callback classes.
     */
    private final static Logger LOGGER = Logger.getLogger("SQL.base");
    /**
     * Result sets of the last query or call, in statement order; null until the first one
     * completes.
     */
    private List<NavigableResultSet> mibResult;
    /**
     * Update counts of the last DML batch, set only through postDML.
     */
    private List<Integer> updateCount;
    /**
     * Position shared by mibResult and updateCount; reset to 0 after each query, call and blocking
     * async DML, and advanced only by getMoreResults.
     */
    private int resultIterator;
    /**
     * Seconds a blocking wrapper waits for its callback; setQueryTimeout replaces the default of
     * 7.
     */
    private int timeoutSec = 7;

    @JsIgnore
    public TableMetaData analyze(String tableName) {
        // Metadata is rebuilt from the transformer's mib on every call.
        return new TableMetaData(processor.getMib(), tableName);
    }

    /**
     * Pairs each key column of the table with the identifier the select uses for it. A star select
     * pairs every key with itself. Otherwise, for each key, the columns are scanned until one
     * knows "table.key" (table name as given by getTableNameWithoutNamespace) or, if the table has
     * an augment, "augment.key". The first match wins. Example: the table has keys [a, b] and only
     * a is selected, so the list holds one entry against two keys and an SQLSyntaxErrorException
     * is thrown.
     */
    List<SelectStmt.Key> getKeys(ResultMetaData selectMetaData, SelectStmt selectStmt, String tableName) throws SQLException {
        TableMetaData tableMetaData = analyze(tableName);
        ArrayList<SelectStmt.Key> keylist = new ArrayList<>();
        if (selectStmt.isStarRequest()) {
            tableMetaData.getKeys().forEach(t -> keylist.add(new SelectStmt.Key(t, t)));
        } else {
            for (String key : tableMetaData.getKeys()) {
                for (Column col : selectStmt.getColumns()) {
                    // Depends only on tableName, yet it is recomputed for every column.
                    String t=SQLUtils.getTableNameWithoutNamespace(tableName);
                    String s = t+ "." + key;
                    String columnIdentifier = col.getIdentifier(s);
                    if (columnIdentifier == null) {
                        String augment = tableMetaData.getAugment();
                        if (augment != null) {
                            columnIdentifier = col.getIdentifier(tableMetaData.getAugment() + "."+key);
                        } else {
                            columnIdentifier = null;
                        }
                    }
                    if (columnIdentifier != null) {
                        keylist.add(new SelectStmt.Key(key, columnIdentifier));
                        break;
                    }
                }
            }
        }
        // A count mismatch means at least one key had no matching column in the select.
        if (tableMetaData.getKeys().size() != keylist.size()) {
            throw new SQLSyntaxErrorException("Key(s) <" + Arrays.deepToString(tableMetaData.getKeys().toArray()) + "> for table <" + tableName + "> not part of the select statement\n"
                    + "Adjust the select statement: " + selectMetaData.toString());
        } else {
            return keylist;
        }
    }

    public void setQueryTimeout(int seconds) {
        // Passed to the provider and also kept here, because the blocking callback wrappers read
        // timeoutSec when they are created.
        provider.setQueryTimeout(seconds);
        timeoutSec = seconds;
    }

    public NavigableResultSet getResultSet() throws SQLException {
        // Returns the set at the current position, which is 0 right after a query or call.
        return mibResult.get(resultIterator);
    }

    public boolean getMoreResults() throws SQLException {
        // Increments before testing. With two result sets, the first call moves to 1 and returns
        // true, and the second moves to 2 and returns false. With no results yet it returns false,
        // but the position still advances.
        resultIterator++;
        return mibResult==null?false:resultIterator < mibResult.size();

    }

    public int getUpdateCount() throws SQLException {
        // Follows the JDBC rule of returning -1 when there is no count: no DML has run yet, or the
        // position is past the last count.
        if (updateCount==null) return -1;
        else return resultIterator >= updateCount.size() ? -1 : updateCount.get(resultIterator);
    }

    @GwtIncompatible
    boolean isValid() throws SQLException {
        // HTTP and Netconf-over-SSH providers count as valid without a probe. Other providers run
        // a probe query, where only a timeout means invalid and any other SQLException reaches the
        // caller.
        if (provider instanceof SQLHTTPDataProvider || provider instanceof SQLNetconfDataProviderSSH) {
            return true;
        } else {
            try {
                executeQuery("select sysName from SNMPv2_MIB.system");
                return true;
            } catch (SQLTimeoutException ex) {
                return false;
            }
        }
    }

    /**
     * Holds no query state until the first execution fills mibResult or updateCount.
     */
    protected MibStatement(MibConnection connection, SQLDataProvider provider, SQLTransformer sqlProcessor) {
        this.connection = connection;
        this.provider = provider;
        processor = sqlProcessor;
    }

    @JsIgnore
    public ResultMetaData getMetaData(SelectStmt selectStmt) throws SQLException {
        // Column metadata comes straight from the select's attributes, in their declared order.
        return new ResultMetaDataImpl(selectStmt.getAttributes().toArray(new Attribute[selectStmt.getAttributes().size()]));
    }

    public ResultMetaData getMetaData(String selectStmt) throws SQLException {
        // computeSingle2 parses exactly one statement of the requested type.
        return getMetaData(processor.computeSingle2(selectStmt, SelectStmt.class));
    }

    /**
     * Wraps the checked SQLException in a RuntimeException for callers that cannot declare it.
     */
    public ResultMetaData getUCMetaData(String selectStmt) {
        try {
            return getMetaData(selectStmt);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);            
        }
    }

    @JsIgnore
    @GwtIncompatible
    public NavigableResultSet executeQuery(SelectStmt selectStmt) throws SQLException {
        // Runs as a one-element batch and returns that batch's only result set.
        return executeQuery(new SelectStmt[]{selectStmt}).get(0);
    }
    
    @JsIgnore
    @GwtIncompatible
    public List<NavigableResultSet> executeQuery(SelectStmt[] selectStmt) throws SQLException {
        return executeQuery(Arrays.asList(selectStmt));
    }

    public void executeQuery(String sql, SelectCB cb) {
        try {
            // compute3 may return several statements; only the first is checked for its type.
            List<Statement> statement = processor.compute3(sql);
            if (!isQueryStatement(statement)) {
                cb.onFailure(new SQLException("Expected query statement"));
            } else {
                // The double cast lets the whole statement list pass as selects; nothing checks
                // the elements after the first.
                executeQuery((List<SelectStmt>) (List) statement, cb);
            }
        } catch (SQLException ex) {
            cb.onFailure(ex);
        }
    }

    @JsIgnore
    @GwtIncompatible
    public NavigableResultSet executeQuery(String sql) throws SQLException {
        List<Statement> statement = processor.compute3(sql);
        if (!isQueryStatement(statement)) {
            throw new SQLException("Expected select/execute statement");
        } else {
            List<NavigableResultSet> l = executeQuery((List<SelectStmt>) (List) statement);
            // A script with more than one select yields several result sets, which this
            // single-result variant rejects with a message-less SQLException.
            if (l.size() != 1) {
                throw new SQLException();
            } else {
                return l.get(0);
            }
        }

    }

    /**
     * Decides from the first element alone, so it expects a non-empty list.
     */
    private static boolean isQueryStatement(List<Statement> statement) {
        return statement.get(0) instanceof SelectStmt;
    }
    
    public void execute(String sql, DmlCB cb) {
        // The callback variant without properties passes an empty Properties to the provider.
        execute(sql, new Properties(), cb);
    }

    @JsIgnore
    public void execute(String sql, Properties properties, DmlCB cb) {
        try {
            List<Statement> statement = processor.compute3(sql);
            // Query, call and view statements all fail here, because only DMLStmt is accepted.
            if (!(statement.get(0) instanceof DMLStmt)) {
                cb.onFailure(new SQLException("Expected DML statement"));
            } else {
                execute((List) statement, properties, cb);
            }
        } catch (SQLException ex) {
            cb.onFailure(ex);
        }
    }
    
    @JsIgnore
    @GwtIncompatible
    public Object execute(String sql) throws SQLException {
        // The result type depends on the parsed statement, as the dispatch below shows.
        return execute(sql, new Properties());
    }

     /**
     * Detects the statement type via the parse results of the given sql and
     * runs it accordingly.
     *
     * @param sql
     * @param properties
     * @return result sets, an update count, or null for a view definition
     */
    @JsIgnore
    @GwtIncompatible
    public Object execute(String sql, Properties properties) throws SQLException {
        // Checks in order: select, call, view, and anything else is treated as DML.
        List<Statement> statement = processor.compute3(sql);
        if (isQueryStatement(statement)) {
            return executeQuery((List<SelectStmt>) (List) statement);
        } else if (statement.get(0) instanceof CallStmt) {
            return executeStmt((List<CallStmt>) (List) statement, properties);
        } else if (statement.get(0)  instanceof ViewStmt) {
            ViewStmt viewStmt = (ViewStmt) statement.get(0);
            // The view's name is the value stored on the parse root, and its definition is the
            // root's first child.
            String name=viewStmt.getRoot().jjtGetValue().toString();
            // The view is registered on the connection, so every statement of that connection can
            // see it; nothing is sent to the provider.
            connection.viewMap.put(name,viewStmt.getRoot().jjtGetChild(0));
            return null;
        } else {
            return execute((List<DMLStmt>) (List) statement, properties);
        }
    }

    public List<NavigableResultSet> executeQuerySync(List<SelectStmt> selectStmtList) throws SQLException {
        // Unlike executeQuery(List), there is no callback fallback, so providers without sync
        // access fail at once.
        if (!provider.supportsSyncAccess()) {
            throw new SQLException("unsupported");
        } else {
            preQuery(selectStmtList);
            List<NavigableResultSet> resultList = provider.executeQuerySync(selectStmtList);
            // Sorting and logging happen before the caller sees the list, exactly as on the
            // blocking path below.
            postQuery(selectStmtList, this, resultList);
            return resultList;
        }
    }
    
    @JsIgnore
    @GwtIncompatible
    public List<NavigableResultSet> executeQuery(List<SelectStmt> selectStmtList) throws SQLException {
        List<NavigableResultSet> resultList;
        // Sync providers return directly; the others go through the callback path and this thread
        // blocks until the callback fires or timeoutSec passes.
        if (provider.supportsSyncAccess()) {
            preQuery(selectStmtList);
            resultList = provider.executeQuerySync(selectStmtList);
            postQuery(selectStmtList, this, resultList);
        } else {
            // The wrapper takes the current timeout, so a later setQueryTimeout does not change a
            // wait already under way.
            SyncSelectCB cb = new SyncSelectCB(timeoutSec);
            executeQuery(selectStmtList, cb);
            // run returns the list given to onOk, after SelectChainCB has already sorted it and
            // stored it in mibResult.
            resultList=cb.run();
        }
        return resultList;
    }

    @JsIgnore
    @GwtIncompatible
    public void execute(DMLStmt dmlStmt) throws SQLException {
        // A single statement becomes a one-element batch with empty properties.
        execute(new DMLStmt[]{dmlStmt});
    }

    @JsIgnore
    @GwtIncompatible
    public void execute(DMLStmt[] dmlStmt) throws SQLException {
        execute(Arrays.asList(dmlStmt), new Properties());
    }

    @JsIgnore
    @GwtIncompatible
    private Object executeStmt(List<CallStmt> list, Properties properties) throws SQLException {
        // Call results are stored without ORDER BY sorting or result-set logging, and the position
        // is reset so getResultSet returns the first one.
        if (provider.supportsSyncAccess()) {
            List<NavigableResultSet> l = provider.executeCallSync(list);
            mibResult = l;
            resultIterator = 0;
            return l;
        } else {
            // Callback-only providers cannot run call statements; the exception carries no
            // message.
            throw new SQLException();
        }
    }

    @JsIgnore
    @GwtIncompatible
    public Integer execute(List<DMLStmt> dmlStmt) throws SQLException {
        // Uses empty properties, like the other overloads that take none.
        return execute(dmlStmt, new Properties());
    }

    @JsIgnore
    @GwtIncompatible
    public Integer execute(List<DMLStmt> dmlStmt, Properties properties) throws SQLException {
        // The sync path returns the first update count. The async path blocks on the callback,
        // resets the result position and then returns the first count, or -1.
        if (provider.supportsSyncAccess()) {
            preDML(dmlStmt);
            List<Integer> l = provider.executeSync(dmlStmt);
            // Counts are stored before returning, so getUpdateCount reflects this batch.
            postDML(l.toArray(new Integer[0]));
            return l.get(0);
        } else {
            SyncDmlCB cb = new SyncDmlCB(timeoutSec);
            // DmlChainCB stores the counts and then hands them to the blocking wrapper, whose own
            // onOk stores them again.
            execute(dmlStmt, properties, cb);
            cb.run();
            resultIterator = 0;
            return getUpdateCount();
        }
    }

    // asynch part
    @JsIgnore
    public void executeQuery(List<SelectStmt> selectList, SelectCB cb) {
        try {
            // Logging happens before submission, so the statement text is recorded even if the
            // provider fails.
            preQuery(selectList);
            provider.executeQuery(selectList, new SelectChainCB(cb, selectList, this));
        } catch (Exception e) {
            // Any exception, runtime ones included, reaches the callback instead of being thrown.
            throwSQLException(e, cb);
        }
    }

    private void preQuery(List<SelectStmt> selectList) throws SQLException {
        // The text is built only when FINE is enabled; otherwise fine() is still called, with an
        // empty string.
        StringBuilder sb=new StringBuilder();
        for (SelectStmt selectStmt:selectList) {
            if (LOGGER.isLoggable(Level.FINE)) {
                if (sb.length()>0) {
                    sb.append("\n");
                }
                sb.append(selectStmt.toString());
            }
        }
        LOGGER.fine(sb.toString());
    }

    private void throwSQLException(Exception e, GenericCB cb) {
        // Non-SQL exceptions are wrapped, so callbacks always see an SQLException here.
        cb.onFailure(e instanceof SQLException ? (SQLException) e : new SQLException(e));
    }

    /**
     * Shared failure half of SelectCB and DmlCB, which lets throwSQLException handle both.
     */
    public interface GenericCB {
        void onFailure(Exception ex);
    }

    @JsIgnore
    public void executeQuery(SelectStmt selectStmt, SelectCB cb) {
        executeQuery(Arrays.asList(selectStmt), cb);
    }

    @JsIgnore
    public void execute(DMLStmt dmlStmt, DmlCB cb) {
        execute(dmlStmt, new Properties(), cb);
    }

    @JsIgnore
    public void execute(DMLStmt dmlStmt, Properties properties, DmlCB cb) {
        execute(Arrays.asList(dmlStmt), properties, cb);
    }

    @JsIgnore
    public void execute(List<DMLStmt> stmtList, DmlCB cb) {
        execute(stmtList, new Properties(), cb);
    }

    @JsIgnore
    public void execute(List<DMLStmt> stmtList, Properties properties, DmlCB cb) {
        try {
            preDML(stmtList);
            // The provider answers through DmlChainCB, which records counts before the caller's
            // callback runs.
            provider.execute(stmtList, properties, new DmlChainCB(cb));
        } catch (Exception e) {
            throwSQLException(e, cb);
        }
    }

    private void preDML(List<DMLStmt> stmtList) throws SQLException {
        StringBuilder sb=new StringBuilder();
        for (DMLStmt dmlStmt:stmtList) {
            // Every statement, the first included, is preceded by a newline, and the batch is
            // logged at INFO.
            sb.append("\n");
            sb.append(dmlStmt.toString());
        }
        LOGGER.info(sb.toString());
    }

    /**
     * Inner class, because onOk updates the enclosing statement's updateCount.
     */
    private class DmlChainCB implements DmlCB {

        private final DmlCB source;

        DmlChainCB(DmlCB source) {
            this.source = source;
        }

        public void onOk(Integer... updateCount) {
            LOGGER.finest("Update(s): " + Arrays.deepToString(updateCount));
            // Stored before forwarding, so getUpdateCount already works inside the caller's onOk.
            postDML(updateCount);
            source.onOk(updateCount);
        }

        public void onFailure(Exception ex) {
            LOGGER.log(Level.INFO, "DmlChainCB.onFailure", ex);
            source.onFailure(ex);
        }
    }

    private void postDML(Integer[] count) {
        // Replaces earlier counts but leaves resultIterator where it was.
        updateCount = Arrays.asList(count);
    }

    /**
     * Carries the select list so each returned result set can be matched to its ORDER BY.
     */
    private class SelectChainCB implements SelectCB {

        private final SelectCB source;
        private final List<SelectStmt> selectList;
        private final MibStatement mibStatement;

        SelectChainCB(SelectCB source, List<SelectStmt> selectList, MibStatement mibStatement) {
            this.source = source;
            this.selectList = selectList;
            this.mibStatement = mibStatement;
        }

        public void onOk(List<NavigableResultSet> result) {
            try {
                // Sorts the result sets and stores them in mibResult before the caller's callback
                // sees them.
                postQuery(selectList, mibStatement, result);
            } catch (SQLSyntaxErrorException e) {
                source.onFailure(e);
            }
            source.onOk(result);
        }

        public void onFailure(Exception ex) {
            LOGGER.log(Level.INFO, "SelectChainCB.onFailure", ex);
            source.onFailure(ex);
        }
    }

    private void postQuery(List<SelectStmt> selectList, MibStatement mibStatement, List<NavigableResultSet> result) throws SQLSyntaxErrorException {
        // Pairs the i-th result set with the i-th select, so the two lists are expected to be in
        // the same order.
        int index = 0;
        for (NavigableResultSet rs : result) {
            orderBy(selectList.get(index).getOrderBy(), rs);
            index++;
        }
        RESULTSET_LOGGER.log(LOGGER,selectList, result);
        mibResult = result;
        resultIterator = 0;
    }

    /**
     * Builds one comparator per sort specification, in the order written, and sorts the list from
     * getEntryList with the chain. No ORDER BY leaves the rows untouched. Example: ORDER BY a
     * DESC, b gives a descending comparator on a and an ascending one on b.
     */
    private static void orderBy(SQLorder_by_clause orderByClause, NavigableResultSet rs) {
        if (orderByClause != null) {
            List<Comparator<NavigableResultSet.Entry>> comparators = new ArrayList<>();
            SQLsort_specification_list sortSpecList = SQLUtils.getDirectChild(orderByClause, SQLsort_specification_list.class);
            for (int i = 0; i < sortSpecList.jjtGetNumChildren(); i++) {
                SQLsort_specification sortSpec = (SQLsort_specification) sortSpecList.jjtGetChild(i);
                SQLsort_key sortKey = SQLUtils.getDirectChild(sortSpec, SQLsort_key.class);
                SQLordering_specification orderingSpec = SQLUtils.getDirectChild(sortSpec, SQLordering_specification.class);
                SQLcolumn_name columnName = SQLUtils.getDirectChild(sortKey, SQLcolumn_name.class);
                // A missing ordering spec means ascending; otherwise only a case-insensitive "asc"
                // is ascending and any other word is descending.
                comparators.add(new SQLValueComparator(SQLUtils.getIdentifierString(columnName), orderingSpec == null ? true : SQLUtils.stringValue(orderingSpec).equalsIgnoreCase("asc")));
            }
            ComparatorChain chain = new ComparatorChain();
            chain.addComparators(comparators);
            Collections.sort(rs.getEntryList(), chain);
        }
    }

    /**
     * Custom SQL valueComparator that has a truth table for null-values.
     *
     * 'null'-values are 'minimal' and identical. With partly null-values, the
     * other value is in compared terms always 'bigger'
     *
     * <pre>
     * null  null   --> equal (0) no matter ASC or DESC
     * null  != null--> 'smaller'(asc) or 'bigger(desc)
     * != null  null--> 'bigger'(asc) or 'smaller(desc)
     * </pre>
     */
    private static class SQLValueComparator implements Comparator<NavigableResultSet.Entry> {

        /**
         * Column identifier used to look up each entry's value.
         */
        private final String var;
        protected boolean asc = true;

        public SQLValueComparator(String var, boolean asc) {
            this.var = var;
            this.asc = asc;
        }

        /**
         * Handles nulls first and then compares two values of the same type: Long with Long,
         * Integer with Integer, String with String. A mixed pair, such as Long with Integer, or
         * any other type, throws UnsupportedOperationException. Example: values 5L and 7L give -1,
         * which is negated to 1 when descending, so 7 sorts first.
         */
        public final int compare(NavigableResultSet.Entry o1, NavigableResultSet.Entry o2) {
            Object value1 = o1.get(var);
            Object value2 = o2.get(var);
            Integer compare = null;
            if (value1 == null) {
                if (value2 == null) {
                    return 0;
                }
                return asc ? -1 : 1;
            } else if (value2 == null) {
                return asc ? 1 : -1;
            } else {
                if (value1 instanceof Long && value2 instanceof Long) {
                    compare = ((Long) value1).compareTo(((Long) value2));
                } else if (value1 instanceof Integer && value2 instanceof Integer) {
                    compare = ((Integer) value1).compareTo(((Integer) value2));
                } else if (value1 instanceof String && value2 instanceof String) {
                    compare = ((String) value1).compareTo(((String) value2));
                }
                if (compare == null) {
                    throw new UnsupportedOperationException();
                }
            }
            if (asc) {
                return compare;
            } else {
                return -compare;
            }
        }
    }


    
    /**
     * Shared completion state for the blocking wrappers. response leaves none once, when a
     * callback fires, and releaseLock wakes the thread waiting in run.
     */
    @GwtIncompatible
    static class AbstractCB {

        /**
         * Holds the exception given to onFailure, which run rethrows on the waiting thread.
         */
        Exception onFailure;

        enum Response {
            onFailureCalled, onSuccessCalled, none
        };
        Response response = Response.none;
        /**
         * Holds captured log records, which print writes to stdout when a wait times out.
         */
        private final HandlerImpl handler = new HandlerImpl();
        private final boolean inMemoryLogger = false;

        void print() {
            handler.print();
        }

        synchronized void releaseLock() {
            LOGGER.finest(getClass().getSimpleName());
            notifyAll();
        }

        boolean finished() {
            // True once either callback has fired.
            return response != Response.none;
        }

        /**
         * Synchronized so the state change and notifyAll share the monitor that run waits on.
         */
        public synchronized void onFailure(Exception caught) {
            response = Response.onFailureCalled;
            onFailure = caught;
            releaseLock();
        }
    }

    @GwtIncompatible
    class SyncDmlCB extends AbstractCB implements DmlCB {
        private final int timeoutSec;

        public SyncDmlCB(int timeoutSec) {
            this.timeoutSec = timeoutSec;
        }

        public synchronized void onOk(Integer... updateCount) {
            LOGGER.finest("Update(s): " + Arrays.deepToString(updateCount));
            // Counts are stored before the waiting thread is released.
            postDML(updateCount);
            response = Response.onSuccessCalled;
            releaseLock();
        }

        /**
         * finished() is checked under the monitor before waiting, so a callback that fired before
         * run started is not missed. The wait is timeoutSec*1000L milliseconds, with long
         * arithmetic, so 7 gives 7000. An interrupt becomes an SQLTimeoutException.
         */
        void run() throws SQLException {
            LOGGER.finest("start");
            long startTimeMillis = System.currentTimeMillis();
            synchronized (this) {
                if (!finished()) {
                    try {
                        wait(timeoutSec*1000L);
                    } catch (InterruptedException ex) {
                        throw new SQLTimeoutException("", ex);
                    }
                }
            }
            // A success falls through the switch without returning anything, because the counts
            // were already stored.
            switch (response) {
                case onFailureCalled:
                    if (onFailure instanceof SQLException) {
                        throw (SQLException) onFailure;
                    } else {
                        throw new SQLException(onFailure);
                    }
                case none:
                    // If the wait ended without any callback firing, this reports the elapsed
                    // milliseconds and dumps the captured log first.
                    long usedTime = System.currentTimeMillis() - startTimeMillis;
                    print();
                    throw new SQLTimeoutException("SyncDMLCB.Timeout occured. Used time(msec): " + usedTime + ", configured timeout (sec): " + timeoutSec);
            }
        }
    }

    @GwtIncompatible
    static class SyncSelectCB extends AbstractCB implements SelectCB {

        List<NavigableResultSet> resultList;
        private final int timeoutSec;

        /**
         * The no-argument form waits just one second.
         */
        SyncSelectCB() {
            this(1);
        }

        SyncSelectCB(int timeoutSec) {
            this.timeoutSec=timeoutSec;
        }


        public synchronized void onOk(List<NavigableResultSet> result) {
            response = Response.onSuccessCalled;
            // Stored before releaseLock, so run reads a list that is already set.
            this.resultList = result;
            releaseLock();
        }

        /**
         * Same wait protocol as SyncDmlCB.run, except that a success returns the list from onOk.
         */
        List<NavigableResultSet> run() throws SQLException {
            LOGGER.finest("start");
            long startTimeMillis = System.currentTimeMillis();
            synchronized (this) {
                if (!finished()) {
                    try {
                        wait(timeoutSec*1000L);
                    } catch (InterruptedException ex) {
                        throw new SQLTimeoutException("", ex);
                    }
                }
            }
            switch (response) {
                case onFailureCalled:
                    if (onFailure instanceof SQLException) {
                        throw (SQLException) onFailure;
                    } else {
                        throw new SQLException(onFailure);
                    }
                case none:
                    long usedTime = System.currentTimeMillis() - startTimeMillis;
                    print();
                    throw new SQLTimeoutException("SyncSelectCB.Timeout occured. Used time(msec): " + usedTime + ", configured timeout (sec): " + timeoutSec);
                default:
                    return resultList;
            }
        }
    }

    @GwtIncompatible
    private static class HandlerImpl extends Handler {

        /**
         * The synchronized list serialises adds made from several threads.
         */
        List<LogRecord> l = Collections.synchronizedList(new ArrayList<>());

        public HandlerImpl() {
            super();
        }

        @Override
        public void publish(final LogRecord record) {
            // Skips index 0 and 1 (the getStackTrace and publish frames), then takes the first
            // frame whose class is not Logger as the caller. If none is found, it falls back to
            // index 2.
            StackTraceElement[] ea = Thread.currentThread().getStackTrace();
            int j = 2;
            for (int i = 2; i < ea.length; i++) {
                if (!ea[i].getClassName().equals("java.util.logging.Logger")) {
                    j = i;
                    break;
                }
            }
            StackTraceElement te = ea[j];
            
            record.setSourceClassName(te.getClassName());
            record.setSourceMethodName(te.getMethodName());
            l.add(record);
            
        }

        public void print() {
            // Prints each record as time, logger name and source, then the message filled in by
            // MessageFormat with the record's parameters.
            l.stream().forEach(t -> {
                System.out.print(new Date(t.getMillis()).toString() + " ");
                System.out.print(t.getLoggerName());
                String srcClassName = t.getSourceClassName();
                String methodName = t.getSourceMethodName();
                if (srcClassName != null) {
                    System.out.print(": " + srcClassName);
                }
                if (methodName != null) {
                    System.out.print("." + methodName);
                }
                System.out.println("");
                MessageFormat mf = new MessageFormat(t.getMessage());
                System.out.format(mf.format(t.getParameters()));
                System.out.println("");

            });

        }

        @Override
        public void flush() {
        }

        @Override
        public void close() throws SecurityException {
            // Closing is not supported and always throws.
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
    
    public interface SelectCB extends GenericCB {

        /**
         * Receives one result set per select, in statement order.
         */
        void onOk(List<NavigableResultSet> resultSets);
    }
    
    public interface DmlCB extends GenericCB {

        /**
         * Receives one update count per DML statement.
         */
        void onOk(Integer... updateCounts);
    }
    
    public static class ResultSetLogger {

        /**
         * Pairs select i with result i, so both lists are expected to be the same length. It
         * checks FINE but writes the text at INFO.
         */
        public void log(Logger logger, List<SelectStmt> selectList, List<NavigableResultSet> result) {
            if (logger.isLoggable(Level.FINE)) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < selectList.size(); i++) {
                    sb.append(selectList.get(i).toString());
                    sb.append("\n");
                    sb.append(result.get(i).toString());
                }
                logger.info(sb.toString());
            }
        }
    }
}
