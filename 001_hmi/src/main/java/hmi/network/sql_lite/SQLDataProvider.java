package hmi.network.sql_lite;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.dom.base.XmlDocHelper;
import hmi.network.base.callback.AsyncCallback;
import hmi.network.mib.Mib;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.List;
import java.util.Properties;

/**
 * Runs the statements of a MibStatement against one data source: a device over MOPS, SNMP, HTTP,
 * JSON-RPC or Netconf, or MIB tables in memory.
 */
public interface SQLDataProvider {

    void setQueryTimeout(int seconds);

    void setTransformer(SQLTransformer sqlTransformer);

    XmlDocHelper getXmlDocHelper();

    void setMib(Mib mib);

    /** Answers with one result set per select, in list order. */
    void executeQuery(List<SelectStmt> selectList, MibStatement.SelectCB cb) throws SQLException;

    /** Answers with one update count per statement. */
    void execute(List<DMLStmt> dmlStmtList, MibStatement.DmlCB cb) throws SQLException;

    /** Providers without request properties ignore them. */
    default void execute(List<DMLStmt> dmlStmtList, Properties properties, MibStatement.DmlCB cb) throws SQLException {
        // The properties are dropped here. A provider that uses them must override this method.
        execute(dmlStmtList, cb);
    }

    /** Whether the executeQuerySync, executeSync and executeCallSync methods work. */
    default boolean supportsSyncAccess() {
        // While this stays false, the three sync methods throw SQLFeatureNotSupportedException. A
        // provider returning true overrides the ones it supports.
        return false;
    }

    default List<NavigableResultSet> executeQuerySync(List<SelectStmt> selectList) throws SQLException {
        throw new SQLFeatureNotSupportedException("executeQuerySync");
    }

    default List<Integer> executeSync(List<DMLStmt> dmlStmtList) throws SQLException {
        throw new SQLFeatureNotSupportedException("executeSync");
    }

    default List<NavigableResultSet> executeCallSync(List<CallStmt> callStmtList) throws SQLException {
        throw new SQLFeatureNotSupportedException("executeCallSync");
    }

    void commit() throws SQLException;

    /**
     * This is left out of GWT builds; close(AsyncCallback) is the variant available everywhere.
     */
    @GwtIncompatible
    void close() throws Exception;

    void close(AsyncCallback cb);
}
