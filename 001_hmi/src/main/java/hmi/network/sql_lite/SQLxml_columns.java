/*
 * Parse-tree node class adding only the two SimpleNode constructors.
 */
package hmi.network.sql_lite;

public
class SQLxml_columns extends SimpleNode
{
	public SQLxml_columns(int id)
	{
		super(id);
	}

	public SQLxml_columns(SQLParser p, int id)
	{
		super(p, id);
	}

}
