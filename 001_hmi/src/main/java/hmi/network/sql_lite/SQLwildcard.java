package hmi.network.sql_lite;

/**
 * represents the asterisk in a statement like: select * from ...
 */
public
class SQLwildcard extends SimpleNode
{
	/**
	 * Adds nothing to SimpleNode; the id is passed straight through.
	 */
	public SQLwildcard(int id)
	{
		super(id);
	}

	public SQLwildcard(SQLParser p, int id)
	{
		super(p, id);
	}

}
