/*
 * Answers a column lookup from a list of source entries, tried in the order they were added, so
 * the first source whose findColumn succeeds supplies the value. If every source fails, the
 * exception of the last failing source is rethrown. A plain SQLException is thrown only when no
 * source was tried.
 */
package hmi.network.sql_lite;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

class SourceChain extends NavigableResultSet.AbstractEntry
{

	private final List<NavigableResultSet.Entry> sourceList = new ArrayList<>();

	SourceChain(NavigableResultSet.Entry source)
	{
		sourceList.add(source);
	}

	void add(NavigableResultSet.Entry source)
	{
		sourceList.add(source);
	}

	@Override
	public int size()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public <T> T getObject(String varName, Class<T> type) throws SQLException
	{
		SQLException lastException = null;
		for (NavigableResultSet.Entry source : sourceList)
		{
			try
			{
				// findColumn throws if this source does not know the column
				source.findColumn(varName);
				return (T) source.getObject(varName);
			} catch (SQLException e)
			{
				lastException = e;
			}
		}
		if (lastException == null)
		{
			lastException = new SQLException();
		}
		throw lastException;
	}
}
