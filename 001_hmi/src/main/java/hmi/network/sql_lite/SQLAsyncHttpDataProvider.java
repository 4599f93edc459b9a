/*
 * Data provider that answers queries only through callbacks. executeQuery collects remote requests
 * for every select statement into one sorted map and then delivers results through the callback
 * instead of returning them. If no statement needed a remote request, the selects are resolved
 * locally; otherwise the collected requests are sent over the channel.
 */
package hmi.network.sql_lite;

import hmi.dom.base.XmlDocHelper;
import hmi.network.base.callback.AsyncCallback;
import hmi.network.mib.table.ClientChannel;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class SQLAsyncHttpDataProvider extends SQLHTTPDataProvider {

    SQLAsyncHttpDataProvider(ClientChannel channel, XmlDocHelper mibSyntax, Map<String, Object> propInfo) {
        super(channel, mibSyntax, propInfo);
    }

    @Override
    public void executeQuery(List<SelectStmt> selectList, MibStatement.SelectCB callback) throws SQLException {
        Map<SQLDataProviderAdapter.Key, SQLDataProviderAdapter.RequestData> requestMap = new TreeMap<>();

        for (SelectStmt selectStmt : selectList) {
            createSingleQueryRequest(mib, selectStmt, requestMap);
        }

        if(requestMap.isEmpty()) {      //.. nothing to request remotely, process locally
            processLocalRequest(requestMap, selectList, callback);
        }
        else {
            processRestconfRequest(requestMap, selectList, callback, channel, propInfo);
        }
    }

    @Override
    public boolean supportsSyncAccess() {
        // Reports that only callback-based access is available.
        return false;
    }

    @Override
    public void close(AsyncCallback cb) {
        channel.close(cb);
    }

}
