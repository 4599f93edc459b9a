/*
 * Parse-tree node class adding only the two SimpleNode constructors.
 */
package hmi.network.sql_lite;

public
class SQLtrue_para extends SimpleNode
{
	public SQLtrue_para(int id)
	{
		super(id);
	}

	public SQLtrue_para(SQLParser p, int id)
	{
		super(p, id);
	}

}
