package hmi.network.base.types;

import hmi.network.base.asn1.IpAddress;
import hmi.network.base.asn1.OctetString;
import hmi.network.base.utils.InetAddressUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Represents an IP address with a filter mask. A mask octet of 255 marks
 * the corresponding address octet as a wildcard ("?").
 */
public class WildCardIpAddress {

    /**
     * Constructor, takes a byte array in, copies the first 4 bytes to byte
     * address and the four next bytes to byteMask
     *
     * @param addressAndFilter byte array with address followed by mask
     */
    public WildCardIpAddress(byte addressAndFilter[]) throws UnknownHostException {
        // Needs at least 8 bytes, or arraycopy throws IndexOutOfBoundsException. Bytes 0-3 are the
        // address and bytes 4-7 the mask; extra bytes are ignored.
        byte byteAddress[] = new byte[4];
        System.arraycopy(addressAndFilter, 0, byteAddress, 0, 4);
        address = IpAddress.getByAddress(byteAddress);
        byte byteMask[] = new byte[4];
        System.arraycopy(addressAndFilter, 4, byteMask, 0, 4);
        filter = IpAddress.getByAddress(byteMask);
    }

    /**
     * Constructor
     *
     * @param ipAddress address to be used
     * @param mask is the filter masks to be used
     */
    public WildCardIpAddress(String ipAddress, String mask) {
        address = IpAddress.tryParse(ipAddress);
        filter = IpAddress.tryParse(mask);
    }

    /**
     * Constructor, takes a String representation either as
     * &lt;address&gt;/&lt;mask&gt; or as a.b.c.d where "?" parts are wildcards
     *
     * @param ipAddress String representation
     * @exception IllegalArgumentException source does not match pattern or is not
     * in range
     */
    public WildCardIpAddress(String ipAddress) throws UnknownHostException {
        int sep = ipAddress.indexOf("/");
        if (sep >= 0) {
            try {
                address = IpAddress.getByAddress(InetAddress.getByName(ipAddress.substring(0, sep).trim()).getAddress());
                filter = IpAddress.getByAddress(InetAddressUtils.getFromHostAddress(ipAddress.substring(sep + 1, ipAddress.length()).trim()).getAddress());
            } catch (UnknownHostException e) {
                throw new IllegalArgumentException(e);
            }
        } else {
            StringTokenizer st = new StringTokenizer(ipAddress);

            byte addr[] = new byte[4];
            byte f[] = new byte[4];

            try {

                for (int i = 0; i < 4; i++) {
                    String part1 = st.nextToken(".");
                    if (part1.equals("?")) {
                        // A wildcard octet is stored as 0 in the address.
                        addr[i] = 0;
                    } else {
                        if (Integer.parseInt(part1) > 255) {
                            throw new IllegalArgumentException("Value greater 255 is not allowed");
                        }
                        addr[i] = (byte) Integer.parseInt(part1);
                    }

                    // Unlike a netmask, a set mask octet marks a position that is ignored.
                    f[i] = (part1.equals("?") ? (byte) 255 : (byte) 0);
                }
            } catch (NoSuchElementException e) {
                throw new IllegalArgumentException("Invalid address, expected <a.b.c.d>");
            }
            address = IpAddress.getByAddress(addr);
            filter = IpAddress.getByAddress(f);
        }
    }

    public WildCardIpAddress(IpAddress address, IpAddress mask) {
        this.address = address;
        this.filter = mask;
    }

    /**
     * Returns the address of the wildcard comprised of address and filter mask
     * in a format using wildcards where applicable
     *
     * @return string representation
     */
    public String getCompactAddress() {
        byte mask[] = filter.getAddress();
        StringBuilder sb = new StringBuilder();
        boolean displayableWithWildcard = true;
        for (int i = 0; i < 4; i++) {

            if (i > 0) {
                sb.append(".");
            }

            // Only mask octets of 0 or 255 can be shown with "?". Any other value, e.g. 240, makes
            // the method fall back to "address/mask".
            if (toUnsigned(mask[i]) == 255) {
                sb.append("?");
            } else if (toUnsigned(mask[i]) == 0) {
                sb.append(toUnsigned(address.getAddress()[i]));
            } else {
                displayableWithWildcard = false;
            }

        }
        if (displayableWithWildcard) {
            return sb.toString();
        } else {
            return address.getHostAddress() + "/" + filter.getHostAddress();
        }
    }

    private int toUnsigned(byte b) {
        // Java bytes are signed; e.g. (byte) 0xC0 is -64 and maps to 192.
        return (b < 0 ? b + 256 : b);
    }

    public IpAddress getAddress() {
        return address;
    }

    public IpAddress getMask() {
        return filter;
    }

    public OctetString toOctetString() {
        // 8 bytes
        byte data[] = new byte[8];
        // Uses the same 8-byte layout the byte[] constructor reads, so the two round-trip.
        System.arraycopy(address.getAddress(), 0, data, 0, 4);
        System.arraycopy(filter.getAddress(), 0, data, 4, 4);
        return new OctetString(data);
    }

    public boolean equals(Object obj) {
        if (obj instanceof WildCardIpAddress) {
            WildCardIpAddress anotherObject = (WildCardIpAddress) obj;

            return this.address.equals(anotherObject.address) && this.filter.equals(
                    anotherObject.filter);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 47 * hash + (this.address != null ? this.address.hashCode() : 0);
        hash = 47 * hash + (this.filter != null ? this.filter.hashCode() : 0);
        return hash;
    }
    /**
     * The address to be checked for.
     */
    private IpAddress address;
    /**
     * The value applied to the address to eliminate address parts which are not
     * to be checked
     */
    private IpAddress filter;
}
