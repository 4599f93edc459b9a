/*
 * Turns an HTTP tunnel message into a one-row result set. Column 1 holds the message body as a
 * string. One further column follows for each header, named by the header key and holding its
 * value.
 */
package hmi.network.sql_lite;

import hmi.network.http.tunnel.HttpTunnelMessage;

import java.sql.SQLException;
import java.util.Map;

class HTTPResultSet extends NavigableResultSetImpl {

    private final static String CONTENT_COLUMN_NAME = "content";

    HTTPResultSet(HttpTunnelMessage msg) throws SQLException {
        super(new ResultMetaDataImpl(Attribute.createFromAlias(CONTENT_COLUMN_NAME)));
        for (Map.Entry<String, String> headerEntry : msg.getHeaderMap().entrySet()) {
            ResultMetaDataImpl.ColInfo headerColInfo = new ResultMetaDataImpl.ColInfo(Attribute.createFromAlias(headerEntry.getKey()));
            ((ResultMetaDataImpl) getMetaData()).add(headerColInfo);
        }
        NavigableResultSetImpl.EntryImpl entry = createAndAddEntry();
        // Columns are 1-based. After the content column, header values take indexes 2, 3 and so
        // on, in the same iteration order used to add their columns above.
        int colIndex = 1;
        entry.setValue(colIndex++, new String(msg.getContent()));
        for (Map.Entry<String, String> headerEntry : msg.getHeaderMap().entrySet()) {
            entry.setValue(colIndex++, headerEntry.getValue());
        }
    }
}
