/*
 * Parse-tree node class adding only the two SimpleNode constructors.
 */
package hmi.network.sql_lite;

public
class SQLtoString_function extends SimpleNode
{
	public SQLtoString_function(int id)
	{
		super(id);
	}

	public SQLtoString_function(SQLParser p, int id)
	{
		super(p, id);
	}

}
