/*
 * Multiplexes SNMP traffic over one or more channels with a single NIO selector and a daemon
 * thread, and passes results on to registered AsyncListener instances in batches. Callers queue a
 * message with addToQueue, which picks the channel already managing the target address or one with
 * free space, then wakes the selector. On each pass the selector thread re-registers every channel
 * with its current interest set and waits no longer than the nearest channel timeout or the time
 * left in the notify period. It then reads, writes and checks timeouts. Channels report finished
 * messages through msgReceived and msgTimedOut, which only park them in processedMessages until
 * sendCallback turns them into at most one received event and one timeout event per flush. The
 * channel list is also the lock for channel access, and the thread ends once that list is empty.
 */
package hmi.network.snmp;

import com.google.gwt.core.shared.GwtIncompatible;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;

/**
 * This class handles multiple SNMP channels and dispatches their results to the registered listeners.
 *
 */
@GwtIncompatible
public class MultiChannelHandler implements AsyncListener
{
    /**
     * Milliseconds between listener flushes; -1 makes the selector thread flush after every pass.
     * The constructor always overwrites this default.
     */
    private int notifyPeriod = 2000;
    private final static Logger LOGGER = Logger.getLogger(SNMPConstants.LOGGER_NAME);

    private final EventListenerList listenerList = new EventListenerList();
    private final Thread selectorThread;
    private final Selector selector;
    /**
     * Used as the lock when channels are looked up, registered, timed out, closed or removed; once
     * it is empty the selector thread returns.
     */
    private final List<Channel> channel;
    /**
     * Messages handed back by the channels and waiting for the next sendCallback; guarded by
     * synchronizing on the list itself.
     */
    private final List<Msg> processedMessages = new LinkedList<>();
    private final ThreadGroup group = new ThreadGroup("SNMP-Channel");

    public MultiChannelHandler(final int channelCount, final int notifyPeriod) throws IOException
    {
        this(Integer.valueOf(channelCount), null, notifyPeriod);
    }

    MultiChannelHandler(final Channel channel, final int notifyPeriod) throws IOException
    {
        this(null, channel, notifyPeriod);
    }

    /**
     * Only one of channelCount or channel is used. A non-null count builds that many new channels,
     * each bound to an ephemeral local port with this handler as its listener; otherwise the
     * single given channel is wrapped in a list. The selector is opened first and the thread
     * started last, so the thread starts with the list already filled.
     */
    MultiChannelHandler(final Integer channelCount, final Channel channel, final int notifyPeriod) throws IOException
    {
        this.selector = Selector.open();

        this.notifyPeriod = notifyPeriod;

        if (channelCount != null)
        {
            this.channel = new ArrayList<>();
            for (int i = 0; i < channelCount.intValue(); i++)
            {
                final Channel newChannel = new Channel(new InetSocketAddress(0));
                newChannel.addAsyncListener(this);
                this.channel.add(newChannel);
            }
        }
        else
        {
            this.channel = new ArrayList<>();
            this.channel.add(channel);
        }

        this.selectorThread = new Thread(group, new SelectorThread(), "Selector-Thread");
        // Daemon, so a handler that was never shut down does not keep the JVM alive.
        this.selectorThread.setDaemon(true);
        this.selectorThread.start();
    }

    public void addToQueue(final Message msgToSend, final InetSocketAddress address)
    {
        addToQueue(new Msg(msgToSend, address), address);
    }

    public void addToQueue(final Message msgToSend, final InetSocketAddress address, final int timeout, final int retries)
    {
        addToQueue(new Msg(msgToSend, address, timeout, retries), address);
    }

    /**
     * Sticks to the channel that already manages the address, if any. Otherwise a random channel
     * is the fallback, replaced by the first one in list order with free space. For example, with
     * three channels and Math.random() returning 0.7, index 2 is used only when none of the three
     * has space.
     */
    private void addToQueue(final Msg msgToSend, final InetSocketAddress address)
    {
        Channel usedChannel = getChannel(address);

        if (usedChannel == null)
        {
            final int randomIndex = (int) (Math.random() * this.channel.size());
            usedChannel = this.channel.get(randomIndex);
            for (final Channel c : this.channel)
            {
                if (c.hasAvailableSpace())
                {
                    usedChannel = c;
                    break;
                }
            }
        }
        // The wakeup that follows makes the next pass re-register the channel with its new
        // interest set instead of waiting out the current select, which may be unbounded.
        usedChannel.addToQueue(msgToSend);

        // wakeup the selector thread if its inside a select
        this.selector.wakeup();
    }

    public void addAsyncListener(final AsyncListener l)
    {
        this.listenerList.add(AsyncListener.class, l);
    }

    public void removeAsyncListener(final AsyncListener l)
    {
        this.listenerList.remove(AsyncListener.class, l);
    }

    /**
     * Delivers the same event object to each AsyncListener, newest registration first.
     * EventListenerList stores class/listener pairs, so the loop steps back two slots at a time.
     * Runs on the selector thread, via sendCallback.
     */
    protected void fireMessageReceived(final AsyncEvent event)
    {
        AsyncEvent e = null;

        final Object[] listeners = this.listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == AsyncListener.class)
            {
                if (e == null)
                {
                    e = event;
                }
                ((AsyncListener) listeners[i + 1]).msgReceived(e);
            }
        }
    }

    protected void fireMessageTimeout(final AsyncEvent event)
    {
        final Object[] listeners = this.listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == AsyncListener.class)
            {
                ((AsyncListener) listeners[i + 1]).msgTimedOut(event);
            }
        }
    }

    /**
     * Returns the first channel whose manageAddress accepts the address, or null when none does.
     */
    private Channel getChannel(final InetSocketAddress address)
    {
        synchronized (this.channel)
        {
            for (final Channel c : this.channel)
            {
                if (c.manageAddress(address))
                    return c;
            }
        }
        return null;
    }

    /**
     * Maps a selection key back to its Channel by comparing references with each wrapper's
     * underlying channel; null if that channel is no longer in the list.
     */
    private Channel getChannel(final SelectableChannel selectableChannel)
    {
        synchronized (this.channel)
        {
            for (final Channel c : this.channel)
            {
                if (c.channel == selectableChannel)
                    return c;
            }
        }
        return null;
    }

    private void checkTimeout()
    {
        synchronized (this.channel)
        {
            for (final Channel c : this.channel)
            {
                c.checkTimeout();
            }
        }
    }

    /**
     * Runs at the start of each pass so each channel's interest set reflects its current queue. A
     * ClosedChannelException from register removes that channel, which lets channels closed by
     * shutdown drop out of the list here.
     */
    private void register()
    {
        synchronized (this.channel)
        {
            final ListIterator<Channel> it = this.channel.listIterator();
            while (it.hasNext())
            {
                final Channel c = it.next();
                try
                {
                    c.register(this.selector, c.computeSelectionKey());
                }
                catch (final ClosedChannelException ex)
                {
                    // Drop channels that are already closed
                    it.remove();
                }
            }
        }
    }

    /**
     * Smallest pending channel timeout, further capped by maxWaittime, in milliseconds for select.
     * Example: channels reporting 300 and 150 with maxWaittime 1200 give 150. With no channel
     * timeout and maxWaittime null the result is 0, which select treats as waiting until a wakeup
     * or interrupt.
     */
    private long computeMinimumTimeout(final Long maxWaittime)
    {
        long r;

        synchronized (this.channel)
        {
            // One clock reading is shared by all channels, so their remaining times are measured
            // from the same instant.
            final long currentTimeMillis = System.currentTimeMillis();
            Long timeout = null;
            for (final Channel c : this.channel)
            {
                final Integer t = c.computeMinimumTimeout(currentTimeMillis);
                if (t != null)
                {
                    if (timeout == null)
                    {
                        timeout = Long.valueOf(t);
                    }
                    else
                    {
                        timeout = Long.valueOf(Math.min(timeout.longValue(), t.intValue()));
                    }
                }
            }

            if (maxWaittime != null)
            {
                if (timeout == null)
                {
                    timeout = maxWaittime;
                }
                else
                {
                    timeout = Long.valueOf(Math.min(maxWaittime.longValue(), timeout.longValue()));
                }
            }

            if (timeout == null)
            {
                // Block until activity occurs
                timeout = Long.valueOf(0);
            }

            r = timeout.longValue();
        }

        return r;
    }

    /**
     * Drains processedMessages into one received event and one timeout event, dropping received
     * handshake messages; messages in any other status stay queued for a later flush. Listeners
     * are called while the list lock is held, so channel callbacks that add to it wait until they
     * return.
     */
    private void sendCallback()
    {
        final AsyncEvent receivedEvent = new AsyncEvent(this);
        final AsyncEvent timeoutEvent = new AsyncEvent(this);
        synchronized (this.processedMessages)
        {
            final Iterator<Msg> it = this.processedMessages.iterator();
            while (it.hasNext())
            {
                final Msg msg = it.next();
                if ((msg.status == Msg.Status.RECEIVED) && (!msg.handshakeMessage))
                {
                    receivedEvent.addMsg(msg);
                    it.remove();
                }
                else if (msg.status == Msg.Status.TIMEOUT)
                {
                    timeoutEvent.addMsg(msg);
                    it.remove();
                }
                else if (msg.status == Msg.Status.RECEIVED)
                {
                    // Received handshake messages are dropped without notifying listeners
                    it.remove();
                }
            }
            if (receivedEvent.hasMsg())
            {
                fireMessageReceived(receivedEvent);
            }
            if (timeoutEvent.hasMsg())
            {
                fireMessageTimeout(timeoutEvent);
            }
        }
    }

    /**
     * Closes every channel and interrupts the selector thread, which makes a blocked select
     * return. The next pass can then drop the closed channels, and the thread ends when none
     * remain.
     */
    public void shutdown() throws IOException
    {
        synchronized (this.channel)
        {
            for (final Channel channel : this.channel)
            {
                channel.close();
            }
        }
        if (this.selectorThread.isAlive())
        {
            this.selectorThread.interrupt();
        }
    }

    /**
     * Called by channels for completed messages. Only the first message of the event is kept, and
     * delivery to outside listeners waits for sendCallback.
     */
    @Override
    public void msgReceived(final AsyncEvent e)
    {
        synchronized (this.processedMessages)
        {
            this.processedMessages.add(e.getFirstMsg());
        }
    }

    /**
     * Timed-out messages are queued the same way and reported in the next flush's timeout event.
     */
    @Override
    public void msgTimedOut(final AsyncEvent e)
    {
        synchronized (this.processedMessages)
        {
            this.processedMessages.add(e.getFirstMsg());
        }
    }

    private class SelectorThread implements Runnable
    {
        @Override
        public void run()
        {
            long elapsedTime;
            // Cap on the next select wait so a flush is not delayed. It is null right after a
            // flush, which leaves the wait to channel timeouts alone.
            Long maxWaittime = null;
            long startTime = System.currentTimeMillis();

            while (true)
            {
                try
                {
                    // Sole exit of the thread: no channels left.
                    synchronized (MultiChannelHandler.this.channel)
                    {
                        if (MultiChannelHandler.this.channel.isEmpty())
                        {
                            return;
                        }
                    }
                    register();
                    final long minTimeout = computeMinimumTimeout(maxWaittime);
                    LOGGER.log(Level.FINEST, "MinTimeout: {0}", Long.valueOf(minTimeout));
                    for (final SelectionKey key : MultiChannelHandler.this.selector.keys())
                    {
                        LOGGER.log(Level.FINEST, "interestOps: {0}", Integer.valueOf(key.interestOps()));
                    }
                    MultiChannelHandler.this.selector.select(minTimeout);

                    final Set<SelectionKey> keys = MultiChannelHandler.this.selector.selectedKeys();
                    LOGGER.log(Level.FINEST, "SelectionKeys: {0}", keys);

                    // process the ready keys
                    final Iterator<SelectionKey> it = keys.iterator();
                    while (it.hasNext())
                    {
                        final SelectionKey key = it.next();
                        // Selected keys must be removed by hand, or the selector would report them
                        // again on the next pass.
                        it.remove();

                        final Channel selectedChannel = getChannel(key.channel());
                        try
                        {
                            if (key.isReadable())
                            {
                                selectedChannel.receive();
                            }

                            if (key.isWritable())
                            {
                                selectedChannel.send();
                            }
                        }
                        catch (final ClosedChannelException ce)
                        {
                            // A closed channel is removed from the list so it is not registered
                            // again. Other exceptions are only logged, so one bad key does not
                            // stop the rest.
                            LOGGER.log(Level.FINE, "Channel closed while sending/receiving",
                                    ce);
                            // Remove the broken channel from the list
                            if (selectedChannel != null)
                            {
                                synchronized (MultiChannelHandler.this.channel)
                                {
                                    MultiChannelHandler.this.channel.remove(selectedChannel);
                                }
                            }
                        }
                        catch (final Exception e)
                        {
                            LOGGER.log(Level.FINE, "Exception while sending/receiving", e);
                        }
                    }

                    // Runs on every pass, including one ended by the select timeout, so expiry is
                    // checked even without network traffic.
                    checkTimeout();

                    if (MultiChannelHandler.this.notifyPeriod == -1)
                    {
                        sendCallback();
                        continue;
                    }

                    elapsedTime = System.currentTimeMillis() - startTime;

                    // A zero reading counts as 1 ms, so with a notifyPeriod of 1 the flush happens
                    // on every pass.
                    elapsedTime = Math.max(1, elapsedTime);

                    if (elapsedTime >= MultiChannelHandler.this.notifyPeriod)
                    {
                        sendCallback();
                        startTime = System.currentTimeMillis();
                        maxWaittime = null;
                    }
                    else
                    {
                        // Example: notifyPeriod 2000 and 1500 ms elapsed give maxWaittime 500, so
                        // the next select waits at most 500 ms, or less if a channel timeout is
                        // nearer.
                        maxWaittime = MultiChannelHandler.this.notifyPeriod - elapsedTime;
                    }
                }
                catch (final Exception e)
                {
                    // Anything else is logged and the loop continues, so the thread survives
                    // individual failures.
                    LOGGER.log(Level.WARNING, "Exception in selector thread", e);
                }
            }
        }
    }

    /**
     * True as soon as any channel reports outstanding messages; false for an empty list.
     */
    public boolean hasOutstandingMessages()
    {
        for (final Channel c : this.channel)
        {
            if (c.hasOutstandingMessages())
                return true;
        }
        return false;
    }

}
