package hmi.network.hidiscovery.v2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * An address of a network interface, with its prefix length, on which a scan runs. Its text, such
 * as "eth0 192.168.0.2/24", is also the stored setting that parseString reads back.
 */
public class CaptureDevice {

	private final NetworkInterface networkInterface;
	private final InetAddress address;
	private final short prefixLength;

	public CaptureDevice(NetworkInterface networkInterface, InetAddress address, short prefixLength) {
		this.networkInterface = networkInterface;
		this.address = address;
		this.prefixLength = prefixLength;
	}

	public NetworkInterface getNetworkInterface() {
		return networkInterface;
	}

	@Override
	public String toString() {
		return networkInterface.getName() + " " + address.getHostAddress() + "/" + prefixLength;
	}

	/**
	 * The inverse of toString. Throws when the text is malformed or names no interface of this
	 * machine.
	 */
	public static CaptureDevice parseString(String text) throws IOException {
		final int space = text.lastIndexOf(' ');
		final int slash = text.lastIndexOf('/');
		// Without a space the index is -1 and substring throws StringIndexOutOfBoundsException,
		// not IOException.
		final NetworkInterface networkInterface = NetworkInterface.getByName(text.substring(0, space));
		if (networkInterface == null) {
			throw new SocketException("No network interface: " + text);
		}
		// A literal address needs no name lookup; a prefix outside the short range throws
		// NumberFormatException.
		return new CaptureDevice(networkInterface, InetAddress.getByName(text.substring(space + 1, slash)),
				Short.parseShort(text.substring(slash + 1)));
	}
}
