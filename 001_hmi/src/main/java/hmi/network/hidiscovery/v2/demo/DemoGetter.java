/*
 * main stores args[0] in a static field before construction, because the constructor reads it to
 * find the interface. Each of the two rounds sends a scan packet by multicast on that interface
 * and closes the socket. It then rebinds a plain socket to the same port and prints each sender
 * until a receive times out. One map of replies spans both rounds.
 */
package hmi.network.hidiscovery.v2.demo;

import hmi.network.hidiscovery.v2.HiDiscoveryDevice;
import hmi.network.hidiscovery.v2.constants.HiDiscoveryV2Constants;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * Scan demo with two rounds on the interface of the local address args[0]. It only logs senders
 * and does not parse replies.
 */
public class DemoGetter
{
    /**
     * Milliseconds that each receive waits. Every reply restarts it, so a round ends only after 10
     * s with no reply.
     */
    static int timeout = 10000;
    /**
     * Static so that main can set it before the constructor reads it.
     */
    static String address;

    private static final int DATAGRAM_LENGTH = 8192;

    private final NetworkInterface nf;
    /**
     * Two rounds, so a device that missed the first scan packet can still answer the second.
     */
    private final int RETRIES = 2;

    /**
     * Sleep time between sending and receiving the responses.
     */
    long SLEEP_SEND_RECEIVE_MSEC = 100;

    public static void main(final String... args) throws Exception
    {
        // Must run before construction, since the constructor uses this value.
        address = args[0];
        final DemoGetter d = new DemoGetter();
        d.sendAndReceive();
    }

    public DemoGetter() throws Exception
    {
        // The interface is looked up once from the given address and reused for every round.
        this.nf = NetworkInterface.getByInetAddress(InetAddress.getByName(address));
    }

    void sendAndReceive() throws Exception, IOException
    {
        // Shared across rounds and keyed by sender. For example, if device A answers in both
        // rounds and device B only in the second, the first count is 1 and the second is 2.
        Map<SocketAddress,DatagramPacket> s = new HashMap<>();
        for (int i = 0; i < RETRIES; ++i)
        {
            MulticastSocket sendSocket = null;
            DatagramSocket recSocket = null;
            try
            {
                sendSocket = new MulticastSocket();
                sendSocket.setSoTimeout(timeout);
                sendSocket.setNetworkInterface(nf);
                sendSocket.joinGroup(HiDiscoveryV2Constants.MULTICAST_SOCKET_ADDRESS, nf);
                System.out.println(
                        "Creating multicast socket, socket is " + (sendSocket.isBound() ? "bound" : "not bound") + " with local address: "
                                + sendSocket.getLocalSocketAddress() + " resuse address is: " + sendSocket.getReuseAddress()
                                + " receive buffer size is: " + sendSocket.getReceiveBufferSize() + " on interface: "
                                + sendSocket.getNetworkInterface());
                sendSocket.send(HiDiscoveryDevice.buildScanPacket());
                // Read before close, because a closed socket reports -1 as its local port.
                final int localPort = sendSocket.getLocalPort();

                sendSocket.leaveGroup(HiDiscoveryV2Constants.MULTICAST_SOCKET_ADDRESS, nf);
                // Frees the port so recSocket can bind to it.
                sendSocket.close();

                Thread.sleep(SLEEP_SEND_RECEIVE_MSEC);

                recSocket = new DatagramSocket(localPort);
                System.out.println("Creating receiver socket, bound to local address: " + recSocket.getLocalSocketAddress()
                        + " receive buffer size is: " + recSocket.getReceiveBufferSize());
                // Without this timeout the loop below would never end and the second round would
                // never start.
                recSocket.setSoTimeout(timeout);

                int no = 1;
                while (true)
                {
                    final DatagramPacket responseBuffer = new DatagramPacket(new byte[DATAGRAM_LENGTH], DATAGRAM_LENGTH);
                    recSocket.receive(responseBuffer);
                    System.out.println(no + ". Data received from: " + responseBuffer.getSocketAddress());
                    s.put(responseBuffer.getSocketAddress(),responseBuffer);
                    ++no;
                }
            }
            catch (final SocketTimeoutException se)
            {
                // The normal end of a round; the next round follows.
                System.err.println("time finished for reading, stop receiver, reeceived packet count: " + s.size()); //$NON-NLS$
            }
            catch (final IOException ex)
            {
                // Any other I/O error also ends only the current round.
                System.err.println("caught IOException while receiving"); //$NON-NLS$
            }
            finally
            {
                if (recSocket != null)
                {
                    recSocket.close();
                }
            }
        }
    }
}
