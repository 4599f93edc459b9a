/*
 * Parse-tree node class adding only the two SimpleNode constructors.
 */
package hmi.network.sql_lite;

public
class SQLtrunc_function extends SimpleNode
{
	public SQLtrunc_function(int id)
	{
		super(id);
	}

	public SQLtrunc_function(SQLParser p, int id)
	{
		super(p, id);
	}

}
