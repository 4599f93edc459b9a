package hmi.network.mib.table;

import java.io.IOException;

/**
 * A message exchanged through a ClientChannel or ServerChannel.
 */
public interface MibMessage
{
	/**
	 * Callers such as a responder treat an IOException as an unreadable message.
	 */
	byte[] getData() throws IOException;
}
