/*
 * Parse-tree node class adding only the two SimpleNode constructors.
 */
package hmi.network.sql_lite;

public
class SQLurl extends SimpleNode
{
	public SQLurl(int id)
	{
		super(id);
	}

	public SQLurl(SQLParser p, int id)
	{
		super(p, id);
	}

}
