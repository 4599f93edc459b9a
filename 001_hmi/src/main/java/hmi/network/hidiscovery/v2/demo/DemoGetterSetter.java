/*
 * Runs an interactive demo with one multicast socket bound to the local address args[0]. The same
 * socket sends and receives throughout, so replies to its port arrive on it directly. After RETURN
 * it sends a scan packet and prints each sender until a receive times out. After a second RETURN
 * it calls runSet over and over, each call sending a set request and counting replies until a
 * quiet period.
 */
package hmi.network.hidiscovery.v2.demo;

import hmi.network.base.asn1.Gauge;
import hmi.network.base.asn1.OctetString;
import hmi.network.hidiscovery.v2.HiDiscoveryDevice;
import hmi.network.hidiscovery.v2.constants.HiDiscoveryV2Constants;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

public class DemoGetterSetter
{
    /**
     * Milliseconds that each receive waits; every reply restarts it.
     */
    static int timeout = 10000;
    static String address;

    /**
     * args[0] is a local address to send from.
     */
    public static void main(final String... args) throws Exception
    {
        address = args[0];
        System.setProperty("javax.net.debug", "all"); //$NON-NLS$

        // Port 0 picks an ephemeral port. The socket joins no group and only sends to the group.
        final DatagramSocket socket = new MulticastSocket(new InetSocketAddress(address, 0));

        try
        {
            socket.setSoTimeout(timeout);

            // The operating system caps this request, so the size printed next can be smaller.
            socket.setReceiveBufferSize(Integer.MAX_VALUE);
            System.out.println("Receive buffer size: " + socket.getReceiveBufferSize()); // $NON-NLS$
            System.out.println("Socket bound, local socket address: " + socket.getLocalSocketAddress()); // $NON-NLS$

            // Blocks until a byte can be read from standard input, such as the one produced by
            // RETURN.
            System.in.read();
            System.err.println("sending scan request"); // $NON-NLS$
            socket.send(HiDiscoveryDevice.buildScanPacket());


            int no = 1;
            while (true)
            {
                final DatagramPacket responseBuffer = new DatagramPacket(
                        new byte[HiDiscoveryV2Constants.DATAGRAM_LENGTH.intValue()],
                        HiDiscoveryV2Constants.DATAGRAM_LENGTH.intValue());
                socket.receive(responseBuffer);
                System.out.println(no + ". Data received from: " + responseBuffer.getSocketAddress()); // $NON-NLS$
                ++no;
            }
        }
        catch (final SocketTimeoutException se)
        {
            // The normal end of the scan phase; the set phase follows.
            System.err.println("time finished for scanning, stop receiver"); //$NON-NLS$
        }
        catch (final IOException ex)
        {
            System.err.println("caught IOException while receiving"); // $NON-NLS$
        }

        try
        {
            System.err.println("sending set request, press RETURN to continue..."); //$NON-NLS$
            System.in.read();

            // runSet catches its own receive timeout, so each call returns normally and the loop
            // sends the set request again. The loop is left only when runSet throws.
            while (true)
            {
                runSet(socket);
            }
        }
        catch (final SocketTimeoutException se)
        {
            System.err.println("time finished for reading set request, stop receiver"); //$NON-NLS$
        }
        catch (final IOException ex)
        {
            System.err.println("caught IOException while receiving"); // $NON-NLS$
        }
    }

    /**
     * Sends one set request built from fixed values, then counts replies until a receive times
     * out. It returns normally on that timeout and lets other I/O errors propagate.
     */
    private static void runSet(final DatagramSocket socket) throws Exception, IOException
    {
        // Starts at 0 because it is printed as a total; for example, three replies print 3.
        int no = 0;
        try
        {
            final HiDiscoveryDevice d = new HiDiscoveryDevice();
            d.setUuid(OctetString.valueOf("a"));
            d.setNetworkConfigurationProtocol(HiDiscoveryDevice.PROTOCOL_NONE);
            d.setIpAddressType(HiDiscoveryDevice.IPADDR_TYPE_IPV4);
            d.setIpAddressPrefixLength(new Gauge("20")); // $NON-NLS$
            d.setIpAddress(new OctetString(new byte[] { 1,1,1,1 }));
            d.setGwIpAddressType(HiDiscoveryDevice.IPADDR_TYPE_IPV4);
            d.setGwIpAddress(new OctetString(new byte[] { 1,1,1,1 }));
            // Sent from the same socket, so replies come back to the port used by the scan phase.
            socket.send(d.buildSetPacket());

            while (true)
            {
                final DatagramPacket responseBuffer = new DatagramPacket(
                        new byte[HiDiscoveryV2Constants.DATAGRAM_LENGTH.intValue()],
                        HiDiscoveryV2Constants.DATAGRAM_LENGTH.intValue());
                socket.receive(responseBuffer);
                ++no;
            }
        }
        catch (final SocketTimeoutException se)
        {
            // The timeout is the normal end of one set attempt.
            System.err.println("time finished for reading set request, stop receiver, packets: " + no); // $NON-NLS$
        }
    }
}
