/*
 * Parse-tree node class with no behavior beyond the two SimpleNode constructors.
 */
package hmi.network.sql_lite;

public
class SQLtextarea_to_recordset_function extends SimpleNode
{
	public SQLtextarea_to_recordset_function(int id)
	{
		super(id);
	}

	public SQLtextarea_to_recordset_function(SQLParser p, int id)
	{
		super(p, id);
	}

}
