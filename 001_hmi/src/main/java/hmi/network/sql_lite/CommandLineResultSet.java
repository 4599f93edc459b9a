/*
 * Builds a one-row result set whose single "content" column (index 1) holds the given text.
 */
package hmi.network.sql_lite;

import java.sql.SQLException;

class CommandLineResultSet extends NavigableResultSetImpl {

private final static String CONTENT_COLUMN_NAME = "content";
	CommandLineResultSet(String content) throws SQLException {
		super(new ResultMetaDataImpl(Attribute.createFromAlias(CONTENT_COLUMN_NAME)));
		createAndAddEntry().setValue(1,content);
	}
}
