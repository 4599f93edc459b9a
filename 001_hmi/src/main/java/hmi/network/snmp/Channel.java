package hmi.network.snmp;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.network.snmp.usm.USM;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/**
 * The SNMP client over UDP, with one session per peer address. The constructor without arguments
 * makes a blocking channel, whose receive waits for a reply until the messages time out; the other
 * makes a non-blocking channel for a selector.
 */
@GwtIncompatible
public class Channel implements AsyncListener {

	static final Logger LOGGER = Logger.getLogger(SNMPConstants.LOGGER_NAME);

	/**
	 * Large enough for any UDP datagram, so receive never gets a datagram cut short.
	 */
	private static final int MAX_DATAGRAM_LENGTH = 65535;

	DatagramChannel channel;

	/**
	 * Keyed by peer address; receive looks up each sender here, so replies must come from the
	 * address the messages were sent to.
	 */
	private final Map<InetSocketAddress, Session> sessions = new ConcurrentHashMap<>();

	/**
	 * Copy-on-write, so a listener may be added while an event is being delivered.
	 */
	private final List<AsyncListener> listeners = new CopyOnWriteArrayList<>();

	/**
	 * Stays blocking, so receive waits in receiveBlocking instead of polling.
	 */
	public Channel() throws IOException {
		channel = DatagramChannel.open();
		// Binding to null picks a free local port.
		channel.bind(null);
	}

	public Channel(InetSocketAddress localAddress) throws IOException {
		channel = DatagramChannel.open();
		channel.bind(localAddress);
		channel.configureBlocking(false);
	}

	public void addAsyncListener(AsyncListener l) {
		listeners.add(l);
	}

	/**
	 * v3 messages get a SessionV3 with the USM settings of the first message to that peer; v1 and
	 * v2c messages a SessionV1.
	 */
	public void addToQueue(Msg msg) {
		final Message m = msg.getSendMessage();
		// computeIfAbsent is atomic on the concurrent map, so two callers never make two sessions
		// for one peer.
		sessions.computeIfAbsent(msg.getDestinationAddress(), a -> {
			if (m instanceof MessageV3) {
				final USM usm = ((MessageV3) m).getUSM();
				return new SessionV3(a, usm.getAuthentication(), usm.getAuthenticationPassword(),
						usm.getPrivacy(), usm.getPrivacyPassword(), this);
			}
			return new SessionV1(a, this);
		}).addToQueue(msg);
	}

	Session getSession(InetSocketAddress address) {
		return sessions.get(address);
	}

	public boolean manageAddress(InetSocketAddress address) {
		return sessions.containsKey(address);
	}

	/**
	 * A channel has space while it has no message queued or waiting for a reply.
	 */
	public boolean hasAvailableSpace() {
		return !hasOutstandingMessages();
	}

	public boolean hasOutstandingMessages() {
		for (final Session s : sessions.values()) {
			if (s.hasOutstandingMessages()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends one queued message of a session that awaits no reply.
	 */
	public void send() throws IOException, SnmpException {
		for (final Session s : sessions.values()) {
			// Only the first writable session sends; call again for each further message.
			if ((s.computeSelectionKey() & SelectionKey.OP_WRITE) != 0) {
				s.send(channel);
				return;
			}
		}
	}

	/**
	 * Hands one datagram to the session of its sender. In blocking mode it waits until the first
	 * timeout of the pending messages; a message with retries left is sent again.
	 */
	public void receive() throws IOException, SnmpException {
		final ByteBuffer buffer = ByteBuffer.allocate(MAX_DATAGRAM_LENGTH);
		// A non-blocking receive returns null when no datagram is waiting.
		final SocketAddress sender = channel.isBlocking() ? receiveBlocking(buffer) : channel.receive(buffer);
		if (sender == null) {
			return;
		}
		final Session session = sessions.get(sender);
		if (session == null) {
			LOGGER.warning("Datagram from unknown peer: " + sender);
			return;
		}
		// Copies just the datagram; the position holds its length in both modes.
		session.receive(Arrays.copyOf(buffer.array(), buffer.position()));
	}

	private SocketAddress receiveBlocking(ByteBuffer buffer) throws IOException, SnmpException {
		// Loops while any reply is awaited; once no session has a timeout, it returns null without
		// a datagram.
		for (Integer timeout = computeMinimumTimeout(System.currentTimeMillis()); timeout != null;
				timeout = computeMinimumTimeout(System.currentTimeMillis())) {
			channel.socket().setSoTimeout(timeout.intValue());
			final DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.capacity());
			try {
				channel.socket().receive(packet);
				// Sets the position the way channel.receive would, so receive copies exactly the
				// bytes received.
				buffer.position(packet.getLength());
				return packet.getSocketAddress();
			} catch (final SocketTimeoutException ex) {
				// Expires due messages before resending; the next pass waits for the new smallest
				// timeout.
				checkTimeout();
				send();
			}
		}
		return null;
	}

	public int computeSelectionKey() {
		int key = 0;
		for (final Session s : sessions.values()) {
			key |= s.computeSelectionKey();
		}
		return key;
	}

	/**
	 * The smallest remaining timeout of all sessions, or null when no reply is awaited.
	 */
	public Integer computeMinimumTimeout(long currentTimeMillis) {
		Integer timeout = null;
		for (final Session s : sessions.values()) {
			final Integer t = s.computeMinimumTimeout(currentTimeMillis);
			// Sessions with nothing pending give null and are skipped.
			if (t != null && (timeout == null || t.intValue() < timeout.intValue())) {
				timeout = t;
			}
		}
		return timeout;
	}

	public void checkTimeout() {
		final long now = System.currentTimeMillis();
		for (final Session s : sessions.values()) {
			s.checkTimeout(now);
		}
	}

	public void register(Selector selector, int ops) throws ClosedChannelException {
		channel.register(selector, ops);
	}

	public void close() throws IOException {
		channel.close();
	}

	@Override
	public void msgReceived(AsyncEvent e) {
		// Only the first message of the event reaches the hook; listeners get the whole event.
		msgReceived(e.getFirstMsg());
		for (final AsyncListener l : listeners) {
			l.msgReceived(e);
		}
	}

	@Override
	public void msgTimedOut(AsyncEvent e) {
		timeout(e.getFirstMsg());
		for (final AsyncListener l : listeners) {
			l.msgTimedOut(e);
		}
	}

	/**
	 * Called for each answered message, before the listeners.
	 */
	public void msgReceived(Msg m) {
	}

	/**
	 * Called for each message that timed out, before the listeners.
	 */
	public void timeout(Msg m) {
	}
}
