/*
 * Parse-tree node class with no behavior beyond the two SimpleNode constructors.
 */
package hmi.network.sql_lite;

public
class SQLvalue_expression_primary extends SimpleNode
{
	public SQLvalue_expression_primary(int id)
	{
		super(id);
	}

	public SQLvalue_expression_primary(SQLParser p, int id)
	{
		super(p, id);
	}

}
