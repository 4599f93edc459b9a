package hmi.network.snmp;

import java.util.EventListener;

/**
 * Told when a queued message got its reply or timed out.
 */
public interface AsyncListener extends EventListener {

	/**
	 * Channel calls these only after its own msgReceived or timeout hook.
	 */
	void msgReceived(AsyncEvent e);

	void msgTimedOut(AsyncEvent e);
}
