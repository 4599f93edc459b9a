/*
 * Session for SNMP v1 and v2c messages. Every added or sent message must be one of these versions
 * and must target this session's address. Sending takes the first QUEUED message and gives it a
 * fresh id. A reply is matched by request id, passed to the listener, then dropped. Expired
 * messages are requeued until their retries run out.
 */
package hmi.network.snmp;

import com.google.gwt.core.shared.GwtIncompatible;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.util.Iterator;

@GwtIncompatible
class SessionV1 extends Session {

	private final AsyncListener cb;

	SessionV1(final InetSocketAddress address, final AsyncListener cb) {
		super(address);
		this.cb = cb;
	}

	/**
	 * Besides the version check, the destination must equal the session address, otherwise
	 * IllegalArgumentException.
	 */
	private void check(final Msg m) {
		check(m.getSendMessage());
		if (!m.getDestinationAddress().equals(getAddress())) {
			throw new IllegalArgumentException();
		}
	}

	private void check(final Message m) {
		if (!((m instanceof MessageV1) || (m instanceof MessageV2c))) {
			throw new IllegalArgumentException();
		}
	}

	@Override
	synchronized void addToQueue(final Msg msg) {
		check(msg);
		super.addToQueue(msg);
	}

	@Override
	synchronized void checkTimeout(final long currentTimeMillis) {
		for (final Iterator<Msg> it = msgList.iterator(); it.hasNext();) {
			final Msg msg = it.next();
			if (msg.isTimeExceeded(currentTimeMillis)) {
				--msg.retries;
				if (msg.hasRetries()) {
					msg.status = Msg.Status.QUEUED;
					msg.setNewTimeout();
				} else {
					msg.setTimeout(Msg.Reason.NORMAL, this);
					cb.msgTimedOut(new AsyncEvent(this, msg));
					it.remove();
				}
			}
		}
	}

	private void send(final Msg msg, final DatagramChannel channel)
			throws SnmpException, IOException {
		check(msg);
		sendIntern(msg, channel);
	}

	@Override
	synchronized void receive(final byte[] data) throws SnmpException {
		LOGGER.finest("receive");
		final Message responseMessage = Message.parseCodedData(data,
				data.length);
		// A reply of another SNMP version is rejected with IllegalArgumentException.
		check(responseMessage);
		final int id = responseMessage.getNonTrapPDU().getRequestId();
		final Msg msg = getMsg(id);
		// A reply with an unknown request id is only logged.
		if (msg != null) {
			msg.setReceived(this);
			msg.setReceivedMsg(responseMessage);
			cb.msgReceived(new AsyncEvent(this, msg));
			removeMsg(id);
		} else {
			LOGGER.warning("msg == null");
		}
	}

	@Override
	synchronized void send(final DatagramChannel channel) throws SnmpException, IOException {
		Msg msg = null;
		for (final Msg m : msgList) {
			if (m.status == Msg.Status.QUEUED) {
				msg = m;
				msg.setId(getNextId());
				break;
			}
		}
		send(msg, channel);
	}

}
