/*
 * Parse-tree node class adding only the two SimpleNode constructors.
 */
package hmi.network.sql_lite;

public
class SQLunionTable extends SimpleNode
{
	public SQLunionTable(int id)
	{
		super(id);
	}

	public SQLunionTable(SQLParser p, int id)
	{
		super(p, id);
	}

}
