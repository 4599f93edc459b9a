/*
 * Parse-tree node class adding only the two SimpleNode constructors.
 */
package hmi.network.sql_lite;

public
class SQLunqualified_join extends SimpleNode
{
	public SQLunqualified_join(int id)
	{
		super(id);
	}

	public SQLunqualified_join(SQLParser p, int id)
	{
		super(p, id);
	}

}
