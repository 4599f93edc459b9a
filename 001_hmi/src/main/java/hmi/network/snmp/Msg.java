/*
 * Tracks one outgoing SNMP request with its destination, the reply once received, its send times,
 * timeout and retry budget, and the final status and reason. Status starts as QUEUED; timeout
 * queries only yield values while it is PENDING, and setReceived or setTimeout record the outcome
 * together with the session. Timing relies on addSendTime being called for each transmission,
 * since the latest entry is the reference point for the remaining wait.
 */
package hmi.network.snmp;

import com.google.gwt.core.shared.GwtIncompatible;

import java.net.InetSocketAddress;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class representing a message sent or received by the SnmpConnection framework.
 */
@GwtIncompatible
public class Msg {
    private static final String FORMAT = "{0,time,HH:mm:ss.SSS}";
	protected final static Logger LOGGER = Logger.getLogger(SNMPConstants.LOGGER_NAME);
	private MessageFormat formatter;
	private Reason reason;
	Status status;

	private InetSocketAddress destinationAddress;
	private Message sendMessage;
	private Message receivedMsg;
	
	Throwable possibleException;
	
	public static enum Reason {
		NORMAL, EXCEPTION_ON_RECEIVING_HANDSHAKE_MESSAGE, HANDSHAKE_TIMED_OUT,REPORT_PDU_RECEIVED;
	}
	
	public static enum Status {
		QUEUED,PENDING,RECEIVED,TIMEOUT,WAIT_FOR_REPORT;
	}
	
	List<Long> sendTimeList = new ArrayList<Long>();
	Long receivedTime;
	
	/**
	 * hasRetries is true only while this is above zero, as with the default of 1.
	 */
	int retries = -1;

	boolean handshakeMessage = false;

	private static final int INITIAL_TIMEOUT = 2000;
	private static final int DEFAULT_RETRIES = 1;
	
	/**
	 * Milliseconds to wait after the latest send; setNewTimeout doubles it, so the default 2000
	 * becomes 4000, then 8000.
	 */
	int currentTimeout = -1;
	
	private Session session;

	public Msg(Message sendMsg, InetSocketAddress destAddr) {
		this(sendMsg, destAddr,INITIAL_TIMEOUT,DEFAULT_RETRIES);
	}
	
	public Msg(Message sendMessage, InetSocketAddress destinationAddress, int timeout, int retries) {
		super();
		this.sendMessage = sendMessage;
		this.destinationAddress = destinationAddress;
		this.status = Status.QUEUED;
		this.currentTimeout = timeout;
		this.retries = retries;

	}

	public Session getSession() {
		return session;
	}

	public InetSocketAddress getDestinationAddress() {
		return destinationAddress;
	}

	public Message getSendMessage() {
		return sendMessage;
	}
	public Message getReceivedMsg() {
		return receivedMsg;
	}
	void setReceivedMsg(Message receivedMsg) {
		this.receivedMsg = receivedMsg;
	}

	public Reason getReason() {
		return reason;
	}
	
	/**
	 * The same number becomes the PDU request ID and, for V3 messages, also the header message ID.
	 */
	void setId(int id) {
		sendMessage.getNonTrapPDU().setRequestId(id);
		if (sendMessage instanceof MessageV3) {
			((MessageV3) sendMessage).setMsgID(id);
		}
	}
	boolean isTransmitted() {
		return status == Status.PENDING;
	}
	void setReceived(Session session) {
		status = Status.RECEIVED;
		this.receivedTime = System.currentTimeMillis();
		this.session=session;
	}

	boolean hasRetries() {
		return retries > 0;
	}
	
	void setNewTimeout() {
		currentTimeout*=2;
	}
	
	/**
	 * Returns null unless PENDING, otherwise the milliseconds left, never below 1: with a 2000 ms
	 * timeout, 500 ms after sending gives 1500, 2500 ms after gives 1, and a clock that moved
	 * backwards also gives 1.
	 */
	synchronized Integer getTimeout(long currentTime) {
		Integer timeout = null;
		if (isTransmitted()) {
			int diffTime = (int)(currentTime - getCurrentSendTime());
			if (diffTime < 0) {
				timeout = 1;
			} else {
				int t = currentTimeout - diffTime;
				timeout = t > 0 ? t : 1;
			}
		} 
		LOGGER.log(Level.FINEST, "CurrentTime: {0}, Timeout: {1}", new Object[]{currentTime,timeout});
		return timeout;
	}
	
	synchronized Boolean isTimeExceeded(long currentTime) {
		if (!isTransmitted()) return false;
		// Uses a strict comparison, so at exactly send time plus timeout the time is not yet
		// exceeded.
		return getCurrentSendTime()+currentTimeout < currentTime;
	}
	
	/**
	 * Fails on an empty list, so a transmitted message needs at least one addSendTime call first.
	 */
	private long getCurrentSendTime() {
		return sendTimeList.get(sendTimeList.size()-1);
	}

	void addSendTime() {
		sendTimeList.add(System.currentTimeMillis());
	}

	void setTimeout(Reason reason, Session session) {
		status = Status.TIMEOUT;
		this.reason=reason;
		this.session=session;
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("PendingMessage: Address: "+destinationAddress+getTimerInfo());
		sb.append("\nSendMsg:\n").append(sendMessage).append("\nReceivedMsg:\n").append(receivedMsg);
		return sb.toString();
	}
	
	/**
	 * Lists each send time as HH:mm:ss.SSS and, once received, the duration from the first send to
	 * receipt rather than from the latest retry.
	 */
	public String getTimerInfo() {
		StringBuffer sb = new StringBuffer("SendTime");
		Long firstRun = null;
		for (long l : sendTimeList) {
			sb.append(" ");
			Date date = new Date();
			if (firstRun == null) {
				firstRun=l;
			}
			date.setTime(l);
			formatter = new MessageFormat(FORMAT);
			formatter.format(new Object[] {date}, sb, null);
		}
		if (receivedTime != null) {
			sb.append(", duration(msec): "+(receivedTime-firstRun));
		}
		return sb.toString();
	}
	
}
