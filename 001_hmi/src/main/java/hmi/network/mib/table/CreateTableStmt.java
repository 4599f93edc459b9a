package hmi.network.mib.table;

import hmi.network.mib.Mib;
import hmi.network.mib.ObjectName;

/**
 * Builds a MibTable for an entry or scalar group given by its qualified name ("MIB::name"), with
 * all its attributes or the chosen ones.
 */
public class CreateTableStmt
{
	private final String name;
	private String[] attributes;

	public CreateTableStmt(String qualifiedName)
	{
		this.name = qualifiedName;
	}

	/**
	 * If never called, attributes stays null and the table gets all leaf attributes.
	 */
	public CreateTableStmt attributes(String... attributeNames)
	{
		this.attributes = attributeNames;
		return this;
	}

	public MibTable buildTable(Mib mib)
	{
		// The index attributes are added by MibTable even when not listed.
		return new MibTable(mib, new ObjectName(name), attributes);
	}
}
