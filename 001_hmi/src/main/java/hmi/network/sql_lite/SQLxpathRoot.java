/*
 * Parse-tree node class adding only the two SimpleNode constructors.
 */
package hmi.network.sql_lite;

public
class SQLxpathRoot extends SimpleNode
{
	public SQLxpathRoot(int id)
	{
		super(id);
	}

	public SQLxpathRoot(SQLParser p, int id)
	{
		super(p, id);
	}

}
