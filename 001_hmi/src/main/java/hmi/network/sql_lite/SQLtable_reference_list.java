/*
 * Parse-tree node class adding only the two SimpleNode constructors.
 */
package hmi.network.sql_lite;

public
class SQLtable_reference_list extends SimpleNode
{
	public SQLtable_reference_list(int id)
	{
		super(id);
	}

	public SQLtable_reference_list(SQLParser p, int id)
	{
		super(p, id);
	}

}
