/*
 * Parse-tree node class adding only the two SimpleNode constructors.
 */
package hmi.network.sql_lite;

public
class SQLxml_column_path extends SimpleNode
{
	public SQLxml_column_path(int id)
	{
		super(id);
	}

	public SQLxml_column_path(SQLParser p, int id)
	{
		super(p, id);
	}

}
