/*
 * Runs a command-line scan: sends a scan packet by multicast on the interface that holds the local
 * address args[0], then prints one comma-separated line per reply. Each line holds a counter, MAC,
 * read/write mode, IP, prefix length and gateway. Replies are read on a plain socket bound to the
 * send socket's former port. Reading stops on the first receive that times out, and the program
 * then exits.
 */
package hmi.network.hidiscovery.v2.cmdline;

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

public class Scan
{
    /**
     * Milliseconds that each receive call waits. It restarts with every reply, so reading lasts
     * until 10 s pass with no reply.
     */
    static int timeout = 10000;

    private final int RETRIES = 1;

    /**
     * Sleep time between sending and receiving the responses.
     */
    long SLEEP_SEND_RECEIVE_MSEC = 100;

    private final static String SEP = ",";

    public static void main(final String... args) throws Exception
    {
        final Scan d = new Scan();
        // args[0] must be present, otherwise an ArrayIndexOutOfBoundsException ends the program.
        d.sendAndReceive(args[0]);

        // Explicit exit so the process ends as soon as the scan finishes.
        System.exit(0);
    }

    void sendAndReceive(final String address) throws Exception
    {
        // The interface is found from an address assigned to it, so the scan goes out on that
        // interface only.
        final NetworkInterface nf = NetworkInterface.getByInetAddress(InetAddress.getByName(address));

        // Keyed by sender, so a second reply from the same sender replaces the first. For example,
        // two replies from one device raise `no` to 3 while the map size stays 1.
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
                // Closing frees the port so recSocket can bind to it.
                sendSocket.close();

                Thread.sleep(SLEEP_SEND_RECEIVE_MSEC);

                recSocket = new DatagramSocket(localPort);
                System.out.println("Creating receiver socket, bound to local address: " + recSocket.getLocalSocketAddress()
                        + " receive buffer size is: " + recSocket.getReceiveBufferSize());
                // Without this timeout the receive loop below would never end.
                recSocket.setSoTimeout(timeout);

                int no = 1;
                while (true)
                {
                    final DatagramPacket responseBuffer = new DatagramPacket(
                            new byte[HiDiscoveryV2Constants.DATAGRAM_LENGTH.intValue()],
                            HiDiscoveryV2Constants.DATAGRAM_LENGTH.intValue());
                    recSocket.receive(responseBuffer);
                    // A reply that fails to parse is reported on stderr. It is still stored and
                    // counted, and reading continues.
                    try
                    {
                        final HiDiscoveryDevice d = HiDiscoveryDevice.createFromScanPacket(responseBuffer);
                        final StringBuilder sb = new StringBuilder();
                        sb.append(no).append(SEP)
                          .append(d.getMacAddress()).append(SEP)
                          .append(Boolean.toString(d.isRwMode())).append(SEP)
                          .append(d.getIpAddress()).append(SEP)
                          .append(d.getIpAddressPrefixLength()).append(SEP)
                          .append(d.getGwIpAddress());
                        System.out.println(sb);
                    }
                    catch (final Exception e)
                    {
                        System.err.println("Exception on evaluating the PDU from " + responseBuffer.getSocketAddress()); //$NON-NLS$
                    }

                    s.put(responseBuffer.getSocketAddress(),responseBuffer);
                    ++no;
                }
            }
            catch (final SocketTimeoutException se)
            {
                // The normal end of reading. The count shown is distinct senders, not packets.
                System.err.println("time finished for reading, stop receiver, reeceived packet count: " + s.size()); //$NON-NLS$
            }
            catch (final IOException ex)
            {
                System.err.println("caught IOException while receiving"); //$NON-NLS$
            }
            finally
            {
                // recSocket is still null if the round failed before binding.
                if (recSocket != null)
                {
                    recSocket.close();
                }
            }
        }
    }
}
