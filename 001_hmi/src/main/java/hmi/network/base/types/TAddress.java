package hmi.network.base.types;

import hmi.network.base.asn1.OctetString;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * Holds the IP Address and Port.
 */
public class TAddress {

    // ASN1 Compatibility
    private static final String IPV6_SEP = "]:";
    /**
     * In the octet forms, the 16 IPv6 or 4 IPv4 address bytes are followed by two port bytes.
     */
    private static final int IPV6_CLENGTH = 18;    // length of ipv6 representation
    private static final String IPV4_SEP = ":";
    private static final int IPV4_CLENGTH = 6;     // length of ipv4 representation

    public static class InvalidTAddressException extends IllegalArgumentException {

        public static enum ErrorCode {

            MISSING_PORT, INVALID_FORMAT, INVALID_TRANSPORT_DOMAIN, INVALID_TRANSPORT_ADDRESS
        };
        /**
         * Lets callers such as containsPort tell a missing port apart from other parse failures.
         */
        private final ErrorCode errorCode;

        public InvalidTAddressException(ErrorCode errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }

        public InvalidTAddressException(ErrorCode errorCode, String message, Throwable cause) {
            super(message, cause);
            this.errorCode = errorCode;
        }

        public InvalidTAddressException.ErrorCode getErrorCode() {
            return errorCode;
        }
    }
    private InetSocketAddress encapsulatedAddress;
    // ****************************************************
    // Constructors
    // ****************************************************

    public TAddress(String source) throws IllegalArgumentException {
        if (source == null) {
            throw new IllegalArgumentException("Source is null");
        }
        String address;
        String portNo;

        // "]:" marks the bracketed IPv6 form; e.g. "[::1]:161" gives sep 4, address "::1" and port
        // "161".
        int sep = source.indexOf(IPV6_SEP);

        if (sep == -1) {
            // could be also:  <ipv4>:<port>
            sep = source.indexOf(IPV4_SEP);
            if (sep == -1) {
                // it is just an address w/o port
                throw new InvalidTAddressException(InvalidTAddressException.ErrorCode.MISSING_PORT, "Invalid Format (missing separator)");
            } else {
                // Bracketed text with a colon but no "]:", e.g. "[::1]", is a bracket form without
                // a port.
                if (source.startsWith("[")) {
                    throw new InvalidTAddressException(InvalidTAddressException.ErrorCode.MISSING_PORT, "Invalid Format");
                }
                address = source.substring(0, sep);
                portNo = source.substring(sep + 1, source.length());
            }
        } else {
            // "]:" is only accepted after an opening bracket; otherwise the format is rejected.
            if (!source.startsWith("[")) {
                throw new InvalidTAddressException(InvalidTAddressException.ErrorCode.INVALID_FORMAT, "Invalid Format");
            }
            address = source.substring(1, sep);
            portNo = source.substring(sep + 2, source.length());
        }

        try {
            // getByName may resolve a host name through DNS as well as parse a literal. A port
            // outside 0..65535 passes parseInt but makes InetSocketAddress throw a plain
            // IllegalArgumentException.
            encapsulatedAddress = new InetSocketAddress(InetAddress.getByName(address), Integer.parseInt(portNo));
        } catch (UnknownHostException uhe) {
            throw new InvalidTAddressException(InvalidTAddressException.ErrorCode.INVALID_TRANSPORT_ADDRESS, "Invalid Format (IPAddress)", uhe);
        } catch (NumberFormatException nfe) {
            throw new InvalidTAddressException(InvalidTAddressException.ErrorCode.INVALID_TRANSPORT_DOMAIN, "Invalid Format (Portno)");
        }
    }

    public TAddress(OctetString source) throws IllegalArgumentException {
        if (source == null) {
            throw new IllegalArgumentException("Source is NULL");
        }

        if (source.getLength() != IPV4_CLENGTH && source.getLength() != IPV6_CLENGTH) {
            throw new InvalidTAddressException(InvalidTAddressException.ErrorCode.INVALID_FORMAT, "Source is != 6");
        } else {
            int l = source.getLength();
            try {
                short data[] = source.getShorts();
                // The last two bytes form the port, high byte first, e.g. 0x1F 0x90 give 8080; the
                // bytes before them are the address.
                encapsulatedAddress = new InetSocketAddress(InetAddress.getByAddress(source.getBytes(0, l - 2)), (data[l - 2] << 8) + data[l - 1]);
            } catch (UnknownHostException e) {
                // After the length check, 4 or 16 address bytes remain, the only lengths
                // getByAddress accepts, so this branch is not expected to run.
                throw new RuntimeException("Internal program error");
            }
        }
    }

    public TAddress(String transportAddress, int transportDomain) throws IllegalArgumentException {
        if (transportAddress == null) {
            throw new IllegalArgumentException();
        }

        try {
            encapsulatedAddress = new InetSocketAddress(InetAddress.getByName(transportAddress), transportDomain);
        } catch (UnknownHostException ex) {
            throw new IllegalArgumentException();
        }
    }

    public TAddress(InetAddress transportAddress, int transportDomain) {
        encapsulatedAddress = new InetSocketAddress(transportAddress, transportDomain);
    }
    // ****************************************************
    // Composition
    // ****************************************************

    /**
     * Checks whether a STRING representation has an explicit port or not.
     */
    public static boolean containsPort(String source) throws IllegalArgumentException {
        try {
            // Port 0 also counts as no explicit port. Any error other than MISSING_PORT is
            // rethrown to the caller.
            return new TAddress(source).getTransportDomain() != 0;
        } catch (InvalidTAddressException e) {
            if (e.errorCode == InvalidTAddressException.ErrorCode.MISSING_PORT) {
                return false;
            } else {
                throw e;
            }
        }
    }

    public InetAddress getTransportAddress() {
        return encapsulatedAddress.getAddress();
    }

    public InetSocketAddress getSocketAddress() {
        return encapsulatedAddress;
    }

    public int getTransportDomain() {
        return encapsulatedAddress.getPort();
    }

    // ****************************************************
    // Object
    // ****************************************************
    public String toString(boolean withPort) {
        StringBuilder s = new StringBuilder();

        boolean ipv6 = !(encapsulatedAddress.getAddress() instanceof Inet4Address);

        if (ipv6) {
            s.append("[");
        }
        s.append(encapsulatedAddress.getAddress().getHostAddress());
        if (withPort) {
            if (ipv6) {
                s.append(IPV6_SEP);
            } else {
                s.append(IPV4_SEP);
            }
            s.append(encapsulatedAddress.getPort());
        }
        return (s.toString());
    }

    public String toString() {
        return toString(true);
    }

    public OctetString toOctetString() {
        byte[] addressBytes = encapsulatedAddress.getAddress().getAddress();
        // The port follows the address bytes, high byte first, e.g. 8080 gives 0x1F 0x90, the
        // order the OctetString constructor reads back.
        byte hiByte = (byte) ((encapsulatedAddress.getPort() & 0xFF00) >> 8);
        byte loByte = (byte) encapsulatedAddress.getPort();

        return new OctetString(new byte[][]{addressBytes, new byte[]{hiByte, loByte}});
    }

    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof TAddress)) {
            return false;
        }

        TAddress sockAddr = (TAddress) obj;
        // Equality is that of the wrapped InetSocketAddress: the same address and the same port.
        return ((encapsulatedAddress != null) ? encapsulatedAddress.equals(sockAddr.encapsulatedAddress) : sockAddr.encapsulatedAddress == null);
    }

    public int hashCode() {
        // Hashes the text with the port, which comes out the same for the same address and port.
        return toString(true).hashCode();
    }

    // ****************************************************
    // ModelComponent
    // ****************************************************
    public Object toAsn1() {
        return (toOctetString());
    }
}
