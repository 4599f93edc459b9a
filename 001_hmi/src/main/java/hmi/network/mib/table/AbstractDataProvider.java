package hmi.network.mib.table;

/**
 * Reads the rows of a MibTable from a device and writes single rows back.
 */
public abstract class AbstractDataProvider
{
	/**
	 * Results and errors arrive through the callback, not as return values.
	 */
	public abstract void write(MibTableEntry entry, TableAsyncCallback callback);

	public abstract void refresh(TableAsyncCallback callback);
}
