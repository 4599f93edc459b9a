package hmi.network.mib.table;

/**
 * Answers the requests a ServerChannel receives; a null reply sends nothing.
 */
public interface CommandResponderModel
{
	/**
	 * A null return means no reply is sent.
	 */
	MibMessage performRequest(MibMessage request);
}
