/*
 * Sends one SNMP request at a time to a fixed address through a MultiChannelHandler and routes the
 * asynchronous reply or timeout back to the caller's RequestCallback. send marks a request
 * outstanding, stores the callback and queues the message; msgReceived or msgTimedOut clears the
 * flag and completes that callback. All three are synchronized, so the flag and callback are
 * guarded by the instance monitor. close shuts down a handler this object created, or only
 * detaches from a shared one, then reports through a deferred callback.
 */
package hmi.network.table.snmp;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.common.concurrent.Scheduler;
import hmi.network.base.callback.AsyncCallback;
import hmi.network.mib.table.ClientChannelAdapter;
import hmi.network.mib.table.MibMessage;
import hmi.network.mib.table.Request;
import hmi.network.mib.table.RequestCallback;
import hmi.network.mib.table.RequestTimeoutException;
import hmi.network.mib.table.Response;
import hmi.network.snmp.AsyncEvent;
import hmi.network.snmp.AsyncListener;
import hmi.network.snmp.Msg;
import hmi.network.snmp.MultiChannelHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.logging.Level;

@GwtIncompatible
public class CommandRequesterChannel extends ClientChannelAdapter implements AsyncListener {

    private final MultiChannelHandler channel;
    private final InetSocketAddress address;
    private RequestCallback requestCallback;
    private final int timeout;
    private final int retries;
    /**
     * True from send until a matching reply or a timeout arrives.
     */
    private boolean outstanding = false;
    /**
     * Set only by the constructor that creates the handler; close uses it to choose shutdown over
     * unregistering.
     */
    private final boolean ownsChannel;

    public CommandRequesterChannel(InetSocketAddress address, int timeout, int retries,
                                   MultiChannelHandler channel) throws IOException {
        this.address = address;
        this.channel = channel;
        this.ownsChannel = false;
        this.timeout = timeout;
        this.retries = retries;
        this.channel.addAsyncListener(this);
    }

    public CommandRequesterChannel(InetSocketAddress address, int timeout, int retries) throws IOException {
        this.address = address;
        channel = new MultiChannelHandler(1, -1);
        this.ownsChannel = true;
        this.timeout = timeout;
        this.retries = retries;
        channel.addAsyncListener(this);
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public synchronized void send(MibMessage sendMessage, RequestCallback requestCallback) {
        // A second send before completion throws instead of overwriting the pending callback.
        if (outstanding) {
            throw new IllegalStateException();
        }
        outstanding = true;
        LOGGER.log(Level.FINE, "sendRequest to: {0}", address);
        this.requestCallback = requestCallback;
        channel.addToQueue(((SnmpMessage) sendMessage).msg, address, timeout, retries);
    }

    @Override
    public synchronized void msgReceived(AsyncEvent e) {
        for (Msg msg: e.msgList) {
            // A shared handler may deliver replies for other addresses; only those for this
            // address complete the callback, once per matching message.
            if (msg.getDestinationAddress().equals(address)) {
                LOGGER.fine("");
                SnmpMessage s = new SnmpMessage(msg.getReceivedMsg(), msg.getDestinationAddress());
                outstanding = false;
                requestCallback.onResponseReceived(null, new Response(s));
            }
        }
    }

    @Override
    public synchronized void msgTimedOut(AsyncEvent e) {
        LOGGER.fine("");
        // Only the event's first message is reported back, wrapped as the failed Request.
        SnmpMessage s = new SnmpMessage(e.getFirstMsg().getSendMessage(), e.getFirstMsg().getDestinationAddress());
        outstanding = false;
        requestCallback.onError(new Request(s), new RequestTimeoutException());
    }

    @Override
    public void close(AsyncCallback callback) {
        try {
            if (ownsChannel) {
                channel.shutdown();
            } else {
                channel.removeAsyncListener(this);
            }
            // The callback runs later through the scheduler, never inside close itself.
            Scheduler.get().scheduleDeferred(() -> callback.onSuccess(null));
        } catch (Exception e) {
            Scheduler.get().scheduleDeferred(() -> callback.onFailure(e));
        }
    }

}
