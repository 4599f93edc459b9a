/*
 * Bundles one or more answered or timed-out messages for an AsyncListener; the list is public, and
 * addMsg and the second constructor add to it.
 */
package hmi.network.snmp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/**
 * Carries the messages that were answered or timed out.
 */
@SuppressWarnings("serial")
public class AsyncEvent extends EventObject {

	public List<Msg> msgList = new ArrayList<>();

	public AsyncEvent(Object source) {
		super(source);
	}

	public AsyncEvent(Object source, Msg msg) {
		super(source);
		addMsg(msg);
	}

	public void addMsg(Msg msg) {
		msgList.add(msg);
	}

	public boolean hasMsg() {
		return !msgList.isEmpty();
	}

	/**
	 * Throws IndexOutOfBoundsException when the list is empty, so check hasMsg first.
	 */
	public Msg getFirstMsg() {
		return msgList.get(0);
	}
}
