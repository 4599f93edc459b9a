/*
 * Parse-tree node class adding only the two SimpleNode constructors.
 */
package hmi.network.sql_lite;

public
class SQLvalueList extends SimpleNode
{
	public SQLvalueList(int id)
	{
		super(id);
	}

	public SQLvalueList(SQLParser p, int id)
	{
		super(p, id);
	}

}
