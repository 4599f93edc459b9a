/*
 * Parse-tree node class adding only the two SimpleNode constructors.
 */
package hmi.network.sql_lite;

public
class SQLwhere_clause extends SimpleNode
{
	public SQLwhere_clause(int id)
	{
		super(id);
	}

	public SQLwhere_clause(SQLParser p, int id)
	{
		super(p, id);
	}

}
