/*
 * Sends one set request from a multicast socket bound to the local address args[0] and an
 * ephemeral port. It then prints the sender of each reply until no reply arrives within the
 * timeout. The socket is disconnected and closed on every exit path where it was created.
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

public class DemoSetter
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
        DatagramSocket socket = null;

        try
        {
            // Port 0 picks an ephemeral port. Replies to it arrive on this same socket.
            socket = new MulticastSocket(new InetSocketAddress(address, 0));
            socket.setSoTimeout(timeout);
            socket.setReceiveBufferSize(Integer.MAX_VALUE);
            System.out.println(Integer.MAX_VALUE);
            // Printed after the requested maximum, so the two lines show how far the operating
            // system reduced the buffer.
            System.out.println(socket.getReceiveBufferSize());

            System.out.println("Send packet");

            // The device's fields are fixed values and are sent as they stand.
            final HiDiscoveryDevice d = new HiDiscoveryDevice();
            d.setUuid(OctetString.valueOf("a"));
            d.setNetworkConfigurationProtocol(HiDiscoveryDevice.PROTOCOL_NONE);
            d.setIpAddressType(HiDiscoveryDevice.IPADDR_TYPE_IPV4);
            d.setIpAddressPrefixLength(new Gauge("20")); // $NON-NLS$
            d.setIpAddress(new OctetString(new byte[] { 1,1,1,1 }));
            d.setGwIpAddressType(HiDiscoveryDevice.IPADDR_TYPE_IPV4);
            d.setGwIpAddress(new OctetString(new byte[] { 1,1,1,1 }));
            socket.send(d.buildSetPacket());

            System.out.println("Local socket address: " + socket.getLocalSocketAddress());

            System.out.println("Press RETURN for receiving packets..."); // $NON-NLS$

            int no = 1;
            while (true)
            {
                final DatagramPacket responseBuffer = new DatagramPacket(
                        new byte[HiDiscoveryV2Constants.DATAGRAM_LENGTH.intValue()],
                        HiDiscoveryV2Constants.DATAGRAM_LENGTH.intValue());
                socket.receive(responseBuffer);
                System.out.println(no + ". Data received from: " + responseBuffer.getSocketAddress());
                ++no;
            }
        }
        catch (final SocketTimeoutException se)
        {
            // The normal end: no reply arrived within the timeout.
            System.err.println("time finished for reading, stop receiver");
        }
        catch (final IOException ex)
        {
            System.err.println("caught IOException while receiving");
        }
        finally
        {
            // socket stays null if the constructor threw, and then there is nothing to close.
            if (socket != null)
            {
                socket.disconnect();
                socket.close();
            }
        }
    }
}
