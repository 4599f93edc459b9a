package hmi.network.snmp;

import com.google.gwt.core.shared.GwtIncompatible;

import java.io.IOException;

/**
 * The class <code>SyncChannel</code> allows to synchronously communicate via
 * SNMP.
 * 
 */
@GwtIncompatible
public class SyncChannel extends Channel {

	/** The received Message. */
	private Msg receivedMsg = null;

	/**
	 * Creates a new <code>SyncChannel</code> object.
	 * 
	 * @throws IOException if an I/O error occurs.
	 */
	public SyncChannel() throws IOException {
		super();
	}

	/**
	 * Timeouts are ignored, so receivedMsg keeps whatever value it already had.
	 */
	@Override
	public void timeout(Msg m) {

	}

	/* Stores the received message. */
	@Override
	public void msgReceived(Msg m) {
		receivedMsg = m;
	}

	/**
	 * Performs a SNMP request.
	 * 
	 * @param msg The first outgoing message.
	 * 
	 * @return The incoming message.
	 * 
	 * @throws IOException if an I/O error occurs.
	 * @throws SnmpException if an error occurs.
	 */
	public Msg performRequest(Msg msg) throws SnmpException, IOException {
		receivedMsg = null;
		addToQueue(msg);
		send();
		receive();
		// A second round trip happens only when the session queued another message after the first
		// reply. Its reply then replaces receivedMsg.
		if (getSession(msg.getDestinationAddress()).hasQueuedMessages()) {
			send();
			receive();
		}
		return receivedMsg;
	}

}
