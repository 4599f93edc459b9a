/*
 * Parse-tree node class adding only the two SimpleNode constructors.
 */
package hmi.network.sql_lite;

public
class SQLxmldata extends SimpleNode
{
	public SQLxmldata(int id)
	{
		super(id);
	}

	public SQLxmldata(SQLParser p, int id)
	{
		super(p, id);
	}

}
