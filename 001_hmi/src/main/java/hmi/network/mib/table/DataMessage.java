package hmi.network.mib.table;

/**
 * A message holding plain data.
 */
public class DataMessage implements MibMessage
{
	private final byte[] data;

	public DataMessage(byte[] data)
	{
		// The array is stored and returned as is, without a copy.
		this.data = data;
	}

	@Override
	public byte[] getData()
	{
		return data;
	}
}
