/*
 * Parse-tree node that UpdateStmt reads for its write-active column list.
 */
package hmi.network.sql_lite;

public
class SQLwrite_active extends SimpleNode
{
	public SQLwrite_active(int id)
	{
		super(id);
	}

	public SQLwrite_active(SQLParser p, int id)
	{
		super(p, id);
	}

}
