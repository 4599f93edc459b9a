package hmi.network.sql_lite;

import hmi.network.mib.table.MibMessage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

class NetconfResultSet extends NavigableResultSetImpl {
  
  private static final String CONTENT_COLUMN_NAME="content";

  /**
   * Wraps the reply as a one-row table with a single "content" column holding the message decoded
   * as UTF-8, the charset of NETCONF.
   */
  NetconfResultSet(MibMessage msg) throws SQLException {
    super(new ResultMetaDataImpl(Attribute.createFromAlias(CONTENT_COLUMN_NAME)));
    try {
      this.createAndAddEntry().setValue(1, new String(msg.getData(), StandardCharsets.UTF_8));
    } catch (IOException ex) {
      throw new SQLException(ex);
    }
  }
  
}
