/*
 * Unchecked exception for table entry errors, with optional message text.
 */
package hmi.network.mib.table;

public class MibTableEntryException extends RuntimeException
{
	public MibTableEntryException()
	{
	}
	public MibTableEntryException(String s)
	{
		super(s);
	}
}
