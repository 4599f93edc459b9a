/*
 * Sends one discovery datagram through a multicast socket on a chosen interface, then collects
 * unicast replies for a fixed window, repeating this `retries` times. All of the work runs inside
 * one asynchronous task. Each round opens a multicast socket, sends the packet and records the
 * socket's ephemeral local port. It then closes that socket and binds a plain DatagramSocket to
 * the same port. A Receiver thread appends every reply to one shared collection and hands it to
 * the optional consumer. The future completes with the replies gathered over all rounds, or with
 * an empty collection if none arrived.
 */
package hmi.network.hidiscovery.v2;

import hmi.network.hidiscovery.v2.constants.HiDiscoveryV2Constants;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of the HiDiscoveryService by using plain JDK services, i.e. MulticastSocket and DatagramSocket. The
 * request is sent with a multicast socket; the answers are received by a unicast datagram socket bound to the same
 * local port as the multicast socket.
 */
public class NetworkServiceDatagram extends AbstractHiDiscoveryService
{
    private static final Logger LOGGER = Logger.getLogger("HiDiscoveryV2"); //$NON-NLS$

    /**
     * Buffer size for each reply; a longer datagram is truncated to this length by DatagramPacket.
     */
    private static final int DATAGRAM_LENGTH = 8192;
    private final NetworkInterface nf;
    /**
     * Number of send/receive rounds. Zero or a negative value skips the loop, so the future
     * completes with an empty collection.
     */
    private int retries = 1;
    /**
     * Milliseconds, used both as SO_TIMEOUT on the send socket and as the length of each receive
     * window.
     */
    private final int timeout;

    /**
     * Sleep time between sending and receiving the responses.
     */
    private static final int SLEEP_SEND_RECEIVE_MSEC = 100;

    public NetworkServiceDatagram(final NetworkInterface nf, final int timeout) throws IOException
    {
        this.nf = nf;
        this.timeout = timeout;
    }

    public NetworkServiceDatagram(final NetworkInterface nf, final int timeout, final int retries) throws IOException
    {
        this(nf,timeout);
        this.retries = retries;
    }

    @Override
    protected CompletableFuture<Collection<DatagramPacket>> sendPacket(final DatagramPacket p,
            final Optional<Consumer<DatagramPacket>> c)
    {
        // supplyAsync without an executor runs on the common ForkJoinPool and holds one of its
        // threads for about retries × (100 + timeout) ms; for example, retries 2 and timeout 10000
        // give roughly 20.2 s.
        final CompletableFuture<Collection<DatagramPacket>> f = CompletableFuture.supplyAsync(() ->
        {
            // The same collection goes to every round's Receiver and is returned, so replies from
            // all rounds accumulate here.
            final Collection<DatagramPacket> s = new ArrayList<>();
            for (int i = 0; i < retries; ++i)
            {
                MulticastSocket sendSocket = null;
                DatagramSocket recSocket = null;
                try
                {
                    // The no-argument constructor binds to an ephemeral local port, which becomes
                    // the port that replies are sent to.
                    sendSocket = new MulticastSocket();
                    sendSocket.setTimeToLive(HiDiscoveryV2Constants.TTL);
                    sendSocket.setSoTimeout(timeout);
                    sendSocket.setNetworkInterface(nf);
                    sendSocket.joinGroup(HiDiscoveryV2Constants.MULTICAST_SOCKET_ADDRESS, nf);
                    LOGGER.log(Level.INFO,"Creating multicast socket, socket is {0} with local address: {1} resuse address is: {2} "
                                    + "receive buffer size is: {3} on interface: {4}",
                            new Object[] { sendSocket.isBound() ? "bound" : "not bound", sendSocket.getLocalSocketAddress(),
                                    sendSocket.getReuseAddress(), sendSocket.getReceiveBufferSize(),
                                    sendSocket.getNetworkInterface() });
                    sendSocket.send(p);
                    // Read before close, because a closed socket reports -1 as its local port.
                    final int localPort = sendSocket.getLocalPort();

                    sendSocket.leaveGroup(HiDiscoveryV2Constants.MULTICAST_SOCKET_ADDRESS, nf);
                    // Closing frees the port so the receive socket below can bind to it.
                    sendSocket.close();

                    Thread.sleep(SLEEP_SEND_RECEIVE_MSEC);

                    // Replies addressed to the sender's port now arrive on this plain socket.
                    recSocket = new DatagramSocket(localPort);
                    LOGGER.log(Level.INFO,"Creating receiver socket, bound to local address: {0} receive buffer size is: {1}",
                            new Object[] { recSocket.getLocalSocketAddress(), recSocket.getReceiveBufferSize() });

                    final Thread receiver = new Thread(new Receiver(recSocket, c, s));
                    receiver.start();

                    // This thread sleeps through the receive window while the Receiver collects
                    // replies.
                    Thread.sleep(timeout);
                    receiver.interrupt();
                }
                catch (final IOException ex)
                {
                    // A failure ends only the current round; the loop continues with the next one.
                    LOGGER.log(Level.WARNING,"caught IOException while receiving",ex); //$NON-NLS$
                }
                catch (final InterruptedException e)
                {
                    LOGGER.log(Level.SEVERE,null,e);
                }
                finally
                {
                    // recSocket is still null if the round failed before binding. Closing it makes
                    // the Receiver's pending receive throw, which ends its loop.
                    if (recSocket != null)
                    {
                        recSocket.close();
                    }
                }
            }

            return s;
        });

        return f;
    }

    /**
     * Receives datagrams on one socket until receive throws, storing each one and passing it to
     * the consumer.
     */
    static class Receiver implements Runnable
    {
        private final DatagramSocket recSocket;
        private final Optional<Consumer<DatagramPacket>> c;
        private final Collection<DatagramPacket> receivedDatagrams;

        public Receiver(final DatagramSocket recSocket, final Optional<Consumer<DatagramPacket>> c,
                final Collection<DatagramPacket> receivedDatagrams)
        {
            this.recSocket = recSocket;
            this.c = c;
            this.receivedDatagrams = receivedDatagrams;
        }

        @Override
        public void run()
        {
            int no = 1;
            while (true)
            {
                // A fresh buffer for every packet keeps each stored reply's data separate.
                final DatagramPacket responseBuffer = new DatagramPacket(new byte[DATAGRAM_LENGTH], DATAGRAM_LENGTH);
                try
                {
                    // Blocks until a datagram arrives; an IOException, including the one raised
                    // when the socket is closed, breaks the loop.
                    recSocket.receive(responseBuffer);
                    LOGGER.log(Level.FINE,"{0}. Data received from: {1}",new Object[] { no,responseBuffer.getSocketAddress() }); //$NON-NLS$
                    // The reply is stored before the consumer runs, and the consumer runs on this
                    // receiver thread.
                    this.receivedDatagrams.add(responseBuffer);
                    this.c.ifPresent(x -> x.accept(responseBuffer));
                    ++no;
                }
                catch (final IOException ex)
                {
                    // the socket was closed after the timeout
                    break;
                }
            }
        }
    }
}
