package hmi.network.mib.table;

/**
 * Unchecked: the table has no attribute of the given name.
 */
public class AttributeNotDefinedException extends RuntimeException
{
	public AttributeNotDefinedException(String attributeName)
	{
		// Unchecked, so lookups by name need no throws clause.
		super("Attribute not defined: " + attributeName);
	}
}
