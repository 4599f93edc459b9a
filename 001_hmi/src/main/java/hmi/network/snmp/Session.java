/*
 * Base class for an SNMP session with one remote address. It keeps a list of outgoing messages,
 * each tagged with a status such as QUEUED or PENDING. Subclasses decide how to send, receive and
 * time out those messages. The shared helpers count messages, find messages by the request id of
 * their PDU, and work out the selector interest set and the nearest timeout.
 */
package hmi.network.snmp;

import com.google.gwt.core.shared.GwtIncompatible;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@GwtIncompatible
abstract class Session {

	static final Logger LOGGER = Logger.getLogger(SNMPConstants.LOGGER_NAME);

	private final InetSocketAddress address;

	/**
	 * Both the list wrapper and the synchronized methods lock the session, so iterating inside a
	 * synchronized method does not race with other list access.
	 */
	List<Msg> msgList = Collections.synchronizedList(new LinkedList<Msg>());

	/**
	 * Static, so every session shares one counter; getNextId pre-increments, so the first id
	 * handed out is 1.
	 */
	static int nextId = 0;

	Session(final InetSocketAddress address) {
		this.address = address;
	}

	int countPendingMessages() {
		return countMessages(Msg.Status.PENDING);
	}

	abstract void checkTimeout(long currentTimeMillis);

	/**
	 * Sends the next queued message.
	 */
	abstract void send(DatagramChannel channel) throws SnmpException, IOException;

	abstract void receive(byte[] data) throws SnmpException;

	InetSocketAddress getAddress() {
		return address;
	}

	synchronized int countMessages(final Msg.Status status) {
		int count = 0;
		for (final Msg msg : msgList) {
			if (msg.status == status) {
				++count;
			}
		}
		return count;
	}

	int countQueuedMessages() {
		return countMessages(Msg.Status.QUEUED);
	}

	/**
	 * OP_WRITE is only offered when no message is PENDING. For example, one PENDING and one QUEUED
	 * message give OP_READ alone, so the next send waits for a reply.
	 */
	synchronized int computeSelectionKey() {
		int selKey = 0;
		for (final Msg msg : msgList) {
			if (msg.status == Msg.Status.PENDING) {
				selKey |= SelectionKey.OP_READ;
			}
		}
		if (selKey == 0) {
			for (final Msg msg : msgList) {
				if (msg.status == Msg.Status.QUEUED) {
					selKey |= SelectionKey.OP_WRITE;
				}
			}
		}
		LOGGER.finest("selKey: " + selKey);
		return selKey;
	}

	/**
	 * Takes the smallest timeout any message reports and skips messages that report null. For
	 * example, 300 and 120 give 120; if every message reports null, the result is null.
	 */
	synchronized Integer computeMinimumTimeout(final long currentTimeMillis) {
		Integer timeout = null;
		for (final Msg msg : msgList) {
			final Integer msgTimeout = msg.getTimeout(currentTimeMillis);
			if (msgTimeout != null) {
				timeout = (timeout == null ? msgTimeout : Math.min(timeout,
						msgTimeout));
			}
		}
		LOGGER.finer("timeout: " + timeout);
		return timeout;
	}

	synchronized void addToQueue(final Msg msg) {
		msgList.add(msg);
	}

	synchronized int getNextId() {
		return ++nextId;
	}

	synchronized boolean hasQueuedMessages() {
		for (final Msg msg : msgList) {
			if (msg.status == Msg.Status.QUEUED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Linear search on the request id; returns null when no message matches.
	 */
	synchronized Msg getMsg(final int id) {
		for (final Msg m : msgList) {
			if (id == m.getSendMessage().getNonTrapPDU().getRequestId()) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Removes only the first message whose request id matches.
	 */
	synchronized void removeMsg(final int id) {
		for (final Iterator<Msg> it = msgList.iterator(); it.hasNext();) {
			final Msg m = it.next();
			if (id == m.getSendMessage().getNonTrapPDU().getRequestId()) {
				it.remove();
				return;
			}
		}
	}

	/**
	 * The status and send time are set before the datagram goes out. Wrap gives a buffer whose
	 * capacity is the encoded length, so a partial send is reported as an IOException.
	 */
	protected void
			sendIntern(final Msg msg, final DatagramChannel channel)
					throws SnmpException, IOException {
		msg.status = Msg.Status.PENDING;
		msg.addSendTime();
		final ByteBuffer bb = ByteBuffer
				.wrap(msg.getSendMessage().toCodedByteBuffer());
		final int send = channel.send(bb, msg.getDestinationAddress());
		if (send != bb.capacity()) {
			throw new IOException("Cannot send all bytes");
		}
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.log(Level.FINE,
					"successfully sent: {0}, Send port: {1}, Id: {2}, Destination address: {3}",
					new Object[] {
							Integer.valueOf(send),
							Integer.valueOf(channel.socket().getLocalPort()),
							Integer.valueOf(
									msg.getSendMessage().getNonTrapPDU()
											.getRequestId()),
							msg.getDestinationAddress() });
		}
	}

	boolean hasOutstandingMessages() {
		return (countPendingMessages() > 0) || (countQueuedMessages() > 0);
	}
}
