/*
 * Parse-tree node class adding only the two SimpleNode constructors.
 */
package hmi.network.sql_lite;

public
class SQLvalue_expression extends SimpleNode
{
	public SQLvalue_expression(int id)
	{
		super(id);
	}

	public SQLvalue_expression(SQLParser p, int id)
	{
		super(p, id);
	}

}
