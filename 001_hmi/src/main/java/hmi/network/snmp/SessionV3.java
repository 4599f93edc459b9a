/*
 * Session for SNMPv3 that performs engine discovery before sending normal requests. The first
 * message added, or the first one after a failed handshake, triggers a GET_REQUEST marked as the
 * handshake. Other messages wait in WAIT_FOR_REPORT status. When a REPORT answers the handshake,
 * the engine ID, boots and time are stored and the waiting messages are requeued. Later sends
 * stamp those values into each message. Engine time is advanced locally between sends and raised
 * when replies carry newer values.
 */
package hmi.network.snmp;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.network.base.asn1.OctetString;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.util.Iterator;
import java.util.logging.Level;

@GwtIncompatible
class SessionV3 extends Session {

	private final AsyncListener cb;

	enum State {
		INIT, HANDSHAKE_IN_PROGRESS, HANDSHAKE_FINISHED, HANDSHAKE_TIMED_OUT
	}

	State state = State.INIT;
	private final String authentication;
	private final byte[] authenticationPassword;
	private final String privacy;
	private final byte[] privacyPassword;
	private OctetString contextEngineID;
	private OctetString msgAuthorativeEngineID;
	private int engineTime;
	private int engineBoots;

	/**
	 * -1 means no v3 message has been sent yet.
	 */
	private long lastAccess = -1;

	SessionV3(final InetSocketAddress address,
			final String authentication,
			final byte[] authenticationPassword,
			final String privacy,
			final byte[] privacyPassword,
			final AsyncListener cb) {
		super(address);
		this.authentication = authentication;
		this.authenticationPassword = authenticationPassword;
		this.privacy = privacy;
		this.privacyPassword = privacyPassword;
		this.cb = cb;
	}

	@Override
	synchronized void checkTimeout(final long currentTimeMillis) {
		for (Iterator<Msg> it = msgList.iterator(); it.hasNext();) {
			final Msg msg = it.next();
			if (msg.isTimeExceeded(currentTimeMillis)) {
				--msg.retries;
				if (msg.hasRetries()) {
					msg.status = Msg.Status.QUEUED;
					msg.setNewTimeout();
				} else {
					msg.setTimeout(Msg.Reason.NORMAL, this);
					if (msg.handshakeMessage) {
						state = State.HANDSHAKE_TIMED_OUT;
					} else {
						cb.msgTimedOut(new AsyncEvent(this, msg));
						it.remove();
					}
				}
			}
		}
		if (state == State.HANDSHAKE_TIMED_OUT) {
			for (Iterator<Msg> it = msgList.iterator(); it.hasNext();) {
				final Msg m = it.next();
				if (m.status == Msg.Status.WAIT_FOR_REPORT) {
					m.setTimeout(Msg.Reason.HANDSHAKE_TIMED_OUT, this);
					cb.msgTimedOut(new AsyncEvent(this, m));
					it.remove();
				}
			}
		}
	}

	@Override
	synchronized void addToQueue(final Msg msg) {
		// The handshake is queued before the caller's message. Send picks the first QUEUED entry,
		// so the handshake goes out first.
		if ((state == State.HANDSHAKE_TIMED_OUT) || (state == State.INIT)) {
			doHandshake();
		}
		if (!msg.handshakeMessage && (state == State.HANDSHAKE_IN_PROGRESS)) {
			msg.status = Msg.Status.WAIT_FOR_REPORT;
		}
		super.addToQueue(msg);
	}

	/**
	 * A REPORT for an ordinary message is passed to the listener as a timeout with
	 * REPORT_PDU_RECEIVED. A REPORT for the handshake supplies the engine parameters and releases
	 * the waiting messages.
	 */
	private synchronized void receiveReportPDU(final Msg m, final MessageV3 reportMsg) {
		LOGGER.finest("");
		if (!m.handshakeMessage) {
			for (final Iterator<Msg> it = msgList.iterator(); it.hasNext();) {
				Msg msg = it.next();
				if (msg == m) {
					m.setTimeout(Msg.Reason.REPORT_PDU_RECEIVED, this);
					cb.msgTimedOut(new AsyncEvent(this, m));
					it.remove();
				}
			}
		} else {
			m.setReceived(this);
			if (reportMsg.getNonTrapPDU().getVarBindList().size() > 0) {
				LOGGER.log(Level.INFO, "VarBind-Elements: {0}", Integer.valueOf(reportMsg.getNonTrapPDU().getVarBindList().size()));
			}
			contextEngineID = reportMsg.getContextEngineID();
			msgAuthorativeEngineID = reportMsg.getUSM().getMsgAuthoritativeEngineID();
			engineTime = reportMsg.getUSM().getMsgAuthoritativeEngineTime();
			engineBoots = reportMsg.getUSM().getMsgAuthoritativeEngineBoots();
			state = State.HANDSHAKE_FINISHED;
			for (Msg msg : msgList) {
				if (msg.status == Msg.Status.WAIT_FOR_REPORT) {
					msg.status = Msg.Status.QUEUED;
				}
			}
		}
	}

	private void setSecurityParameter(final MessageV3 msg) {
		msg.setContextEngineID(contextEngineID);
		msg.getUSM().setMsgAuthoritativeEngineID(msgAuthorativeEngineID);
		msg.getUSM().setMsgAuthoritativeEngineTime(engineTime);
		msg.getUSM().setMsgAuthoritativeEngineBoots(engineBoots);
	}

	/**
	 * Adds the whole seconds elapsed since the last send; the first call adds 0. For example, from
	 * 10,000 ms to 12,700 ms engineTime grows by 2, and the 700 ms remainder is not carried
	 * forward.
	 */
	private void updateEngineTime() {
		if (lastAccess == -1) {
			lastAccess = System.currentTimeMillis();
		}
		long currentTime = System.currentTimeMillis();
		engineTime += (currentTime - lastAccess) / 1000;
		lastAccess = currentTime;
	}

	/**
	 * Adopts received values only if they are newer: higher boots, or equal boots and higher time.
	 * For example, local 3/100 with received 3/90 keeps 3/100.
	 */
	private void updateEngineBootsAndTime(final int recEngineBoots, final int recEngineTime) {
		if ((recEngineBoots > engineBoots)
				|| ((recEngineBoots == engineBoots) && (recEngineTime > engineTime))) {
			engineBoots = recEngineBoots;
			engineTime = recEngineTime;
		}
	}

	/**
	 * Calls super.addToQueue directly, so the overriding method does not start another handshake.
	 */
	private void doHandshake() {
		MessageV3 getReportMsg;
		getReportMsg = new MessageV3(new NonTrapPDU(PDU.GET_REQUEST));
		final Msg m = new Msg(getReportMsg, getAddress());
		m.handshakeMessage = true;
		state = State.HANDSHAKE_IN_PROGRESS;
		super.addToQueue(m);
	}

	private void send(final Msg msg, final DatagramChannel channel)
			throws IOException, SnmpException {
		// Handshake messages go out without the stored engine parameters; all v3 messages advance
		// the engine time first.
		if (msg.getSendMessage() instanceof MessageV3) {
			updateEngineTime();
			if (!msg.handshakeMessage) {
				setSecurityParameter((MessageV3) msg.getSendMessage());
			}
		}
		sendIntern(msg, channel);
	}

	@Override
	synchronized void receive(final byte[] data) throws SnmpException {
		LOGGER.finest("receive");
		try {
			// Decoding uses the session credentials; any failure goes to the catch below.
			final MessageV3 responseMsg = new MessageV3(data, data.length, authentication, authenticationPassword, privacy, privacyPassword);
			final int id = responseMsg.getNonTrapPDU().getRequestId();
			final Msg m = getMsg(id);
			if (m != null) {
				if (responseMsg.getNonTrapPDU().getType() == PDU.REPORT_PDU) {
					receiveReportPDU(m, responseMsg);
				} else {
					m.setReceived(this);
					m.setReceivedMsg(responseMsg);
					cb.msgReceived(new AsyncEvent(this, m));
					removeMsg(id);
					updateEngineBootsAndTime(responseMsg.getUSM().getMsgAuthoritativeEngineBoots(), responseMsg.getUSM().getMsgAuthoritativeEngineTime());
				}
			} else {
				if (LOGGER.isLoggable(Level.WARNING)) {
					LOGGER.log(Level.WARNING, "Received unexpected message with id: {0}, entries in msgList: {1}", new Object[]{Integer.valueOf(id), Integer.valueOf(msgList.size())});
					msgList.forEach((msg) -> {
						LOGGER.log(Level.WARNING, "pending id: {0}", new Object[]{Integer.valueOf(msg.getSendMessage().getNonTrapPDU().getRequestId())});
					});
				}
			}
		} catch (final Exception ex) {
			if (state == State.HANDSHAKE_IN_PROGRESS) {
				state = State.HANDSHAKE_TIMED_OUT;
				for (final Msg m : msgList) {
					if (m.status == Msg.Status.WAIT_FOR_REPORT) {
						m.setTimeout(Msg.Reason.EXCEPTION_ON_RECEIVING_HANDSHAKE_MESSAGE, this);
						m.possibleException = ex;
						cb.msgTimedOut(new AsyncEvent(this, m));
					}
				}
			}
			throw ex;
		}
	}

	@Override
	synchronized void send(final DatagramChannel channel) throws SnmpException, IOException {
		Msg msg = null;
		for (Msg m : msgList) {
			if (m.status == Msg.Status.QUEUED) {
				msg = m;
				msg.setId(getNextId());
				break;
			}
		}
		send(msg, channel);
	}

}
