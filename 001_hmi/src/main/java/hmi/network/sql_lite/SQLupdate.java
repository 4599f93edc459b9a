/*
 * Parse-tree node whose children UpdateStmt walks for values and conditions.
 */
package hmi.network.sql_lite;

public
class SQLupdate extends SimpleNode
{
	public SQLupdate(int id)
	{
		super(id);
	}

	public SQLupdate(SQLParser p, int id)
	{
		super(p, id);
	}

}
