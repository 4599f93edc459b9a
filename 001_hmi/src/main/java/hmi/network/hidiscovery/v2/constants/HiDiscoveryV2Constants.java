/*
 * Holds fixed values shared by HiDiscovery v2 code: reply buffer length, UDP port, community
 * string, multicast group and hop count. The group address is built once in the static initializer
 * and paired with PORT.
 */
package hmi.network.hidiscovery.v2.constants;

import hmi.network.base.asn1.OctetString;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * Constants used for all HiDiscovery communications.
 *
 */
public class HiDiscoveryV2Constants
{
    public static final Integer DATAGRAM_LENGTH = Integer.valueOf(8192);

    public static final int PORT = 51973;
    public static final OctetString COMMUNITY = OctetString.valueOf("@discover@");  //$NON-NLS$
    public static final InetAddress MULTICAST_ADDRESS;

    public static final InetSocketAddress MULTICAST_SOCKET_ADDRESS;

    static
    {
        final String sendip = "239.255.16.12"; //$NON-NLS$
        try
        {
            // getByAddress does no name lookup and only checks that the array has 4 or 16 bytes.
            MULTICAST_ADDRESS = InetAddress.getByAddress(new byte[] { (byte)0xEF,(byte)0xFF,0x10,0x0C });
            MULTICAST_SOCKET_ADDRESS = new InetSocketAddress(MULTICAST_ADDRESS,PORT);
        }
        catch (final UnknownHostException ex)
        {
            // Rethrowing unchecked makes class initialization fail.
            throw new RuntimeException(sendip + " cannot be resolved to an IP address"); //$NON-NLS$
        }
    }

    /**
     * Applied with setTimeToLive in NetworkServiceDatagram.
     */
    public static final int TTL = 64; // default hop count
}
