package hmi.network.base.asn1;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class IpAddress extends ASN1Class
{
    final static String APPENDIX_IPADDRESS = "IP";
    private static final String REGEX_IPADDRESS = "^[0-9]([0-9])*\\.[0-9]([0-9])*\\.[0-9]([0-9])*\\.[0-9]([0-9])*" + APPENDIX_IPADDRESS + "$";
    private static final Pattern REGEX_IPADDRESS_PATTERN = Pattern.compile(REGEX_IPADDRESS);
    public static final IpAddress NULL_ADDRESS = new IpAddress(new byte[]{0, 0, 0, 0}, true);

    private final byte[] inetAddress;

    /**
     * Rejects any length other than four with UnknownHostException, the same exception parse uses
     * for bad text.
     */
    private IpAddress(byte[] address) throws UnknownHostException {
        if (address.length != 4)
            throw new UnknownHostException();
        inetAddress = address;
    }

    // Unchecked constructor, lets the static NULL_ADDRESS be built without a throws clause
    private IpAddress(byte[] address, boolean notUsed) {
        inetAddress = address;
    }

    /**
     * InetAddress.getByAddress only throws on an illegal array length, which the four-byte arrays
     * held here rule out, so the checked exception is rewrapped as unchecked.
     */
    public InetAddress asInetAddress() {
        try {
            return InetAddress.getByAddress(inetAddress);
        } catch (UnknownHostException e) {
            throw new RuntimeException(e);
        }
    }

    public static IpAddress getByAddress(final byte[] addressBytes) throws UnknownHostException {
        return isNullAddress(addressBytes) ? NULL_ADDRESS :
                new IpAddress(addressBytes);
    }

    public byte[] getAddress() {
        return inetAddress;
    }


    public String getHostAddress() {
        return toUnsigned(inetAddress[0]) + "." + toUnsigned(inetAddress[1]) + "." + toUnsigned(inetAddress[2]) + "." + toUnsigned(inetAddress[3]);
    }

    /**
     * Returns null rather than throwing, so callers must check the result.
     */
    public static IpAddress tryParse(final String addr) {
        try {
            return parse(addr);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /**
     * Exactly four tokens are required, so "10.0.0" gives three and throws. Each token goes
     * through parseUnsigned, which accepts 0..255 and stores values above 127 as negative bytes.
     */
    public static IpAddress parse(final String address) throws UnknownHostException {
        StringTokenizer st = new StringTokenizer(address, ".");
        byte[] addressByte;
        if (st.countTokens() != 4) {
            throw new UnknownHostException(address);
        }
        addressByte = new byte[4];
        addressByte[0] = parseUnsigned(st.nextToken());
        addressByte[1] = parseUnsigned(st.nextToken());
        addressByte[2] = parseUnsigned(st.nextToken());
        addressByte[3] = parseUnsigned(st.nextToken());
        return isNullAddress(addressByte) ? NULL_ADDRESS :
                new IpAddress(addressByte);
    }

    @Override
    public String toString() {
        return getHostAddress();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IpAddress) {
            return (Arrays.equals(inetAddress, ((IpAddress) obj).inetAddress));
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(inetAddress);
    }

    @Override
    public Oid toOid(final boolean withLengthField) {
        Oid o = new Oid(getAddress());
        return withLengthField ? Oid.createInstanceWithLength(o) : o;
    }

    private static byte parseUnsigned(final String unsignedByte) throws UnknownHostException {
        int v;
        try {
            v = Integer.parseInt(unsignedByte);
            if (v < 0
                    || v > 255) {
                throw new UnknownHostException();
            }
        } catch (NumberFormatException e) {
            throw new UnknownHostException();
        }

        return (byte) v;
    }

    private static boolean isNullAddress(byte[] addressBytes) {
        return addressBytes.length == 4 && addressBytes[0] == 0 && addressBytes[1] == 0 && addressBytes[2] == 0 && addressBytes[3] == 0;
    }

    /**
     * Undoes the signed byte: (byte) 192 is -64, and -64 + 256 gives 192 back.
     */
    private int toUnsigned(final byte b) {
        return (b < 0) ? b + 256 : b;
    }

    @Override
    public int compareTo(Object o) {
        for (int i = 0; i < 4; i++) {
            int a = inetAddress[i] & 0xff;
            int b = ((IpAddress)o).inetAddress[i] & 0xff;
            if (a != b) {
                return a - b;
            }
        }
        return 0;
    }

    @Override
    public String toRpnStringValue() {
        return toString().concat(APPENDIX_IPADDRESS);
    }

    static boolean isIpAddress(final String parameter) {
        return REGEX_IPADDRESS_PATTERN.matcher(parameter).find();
    }

    /**
     * Strips the two-character suffix before parsing; an out-of-range octet such as 300 makes the
     * result null.
     */
    static IpAddress parseRPNString(final String value) {
        return IpAddress.tryParse(value.substring(0, value.length() - APPENDIX_IPADDRESS.length()));
    }
}
