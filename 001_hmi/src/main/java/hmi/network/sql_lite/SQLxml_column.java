/*
 * Parse-tree node class adding only the two SimpleNode constructors.
 */
package hmi.network.sql_lite;

public
class SQLxml_column extends SimpleNode
{
	public SQLxml_column(int id)
	{
		super(id);
	}

	public SQLxml_column(SQLParser p, int id)
	{
		super(p, id);
	}

}
