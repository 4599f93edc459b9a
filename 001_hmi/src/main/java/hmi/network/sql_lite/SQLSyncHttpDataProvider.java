/*
 * Answers SELECT statements synchronously: it fills one request map from every statement, handles
 * an empty map locally, and otherwise sends the map over the HTTP channel and returns its result
 * sets. It reports sync access as supported, and close() closes the channel.
 */
package hmi.network.sql_lite;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.dom.base.XmlDocHelper;
import hmi.network.mib.table.ClientChannel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * SQL Data provider that queries data synchronously over HTTP.
 */
@GwtIncompatible
class SQLSyncHttpDataProvider extends SQLHTTPDataProvider {

  public SQLSyncHttpDataProvider(ClientChannel channel, XmlDocHelper xmlDocHelper,
      Map<String, Object> propInfo) {
    super(channel, xmlDocHelper, propInfo);
  }

  @Override
  public List<NavigableResultSet> executeQuerySync(
      final List<SelectStmt> selectList) throws SQLException {
    final Map<Key, RequestData> requestMap = new TreeMap<Key, RequestData>();
    List<NavigableResultSet> resultSetList = new ArrayList<NavigableResultSet>();
    for (SelectStmt selectStmt : selectList) {
      createSingleQueryRequest(mib, selectStmt, requestMap);
    }
    if (requestMap.isEmpty()) {
      // The local path yields one result set for the whole list, so the returned list holds a
      // single element even when there are several selects.
      resultSetList.add(processLocalRequest(requestMap, selectList));
    }
    else {
      resultSetList = processHttpRequest(requestMap, selectList, channel, propInfo);
    }
    return resultSetList;
  }

  @Override
  public boolean supportsSyncAccess() {
    return true;
  }

  @Override
  public void close() throws Exception {
    channel.close();
  }

}
