/*
 * Parse-tree node class adding only the two SimpleNode constructors.
 */
package hmi.network.sql_lite;

public
class SQLtoAscii_function extends SimpleNode
{
	public SQLtoAscii_function(int id)
	{
		super(id);
	}

	public SQLtoAscii_function(SQLParser p, int id)
	{
		super(p, id);
	}

}
