package hmi.network.base.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * IPv4 address arithmetic; an address is handled as an unsigned 32 bit value in a long.
 */
public class InetAddressUtils {

    /**
     * Network facts of an address and netmask.
     */
    public static class NetInfo {
        /** First host address of the network (the address itself for /31 and /32). */
        public InetAddress hostMin;
    }

    public static InetAddress getFromHostAddress(String hostAddress) throws UnknownHostException {
        return InetAddress.getByName(hostAddress);
    }

    public static long getLong(InetAddress address) {
        long value = 0;
        // Only a 4-byte address gives a value in 0..2^32-1.
        for (byte b : address.getAddress()) {
            // & 0xff undoes sign extension, so byte -64 adds 192.
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }

    public static InetAddress getAddressFromLong(long value) {
        // Only the low 32 bits count, e.g. 0xC0A80001 gives 192.168.0.1.
        byte[] bytes = {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException ex) {
            // Four bytes are always a valid address.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * The netmask of a prefix length, e.g. 24 gives 255.255.255.0.
     */
    public static InetAddress getNetmaskFromSuffix(int suffix) {
        // 24 gives 0xFFFFFFFFL << 8 = 0xFFFFFFFF00, whose low 32 bits are 0xFFFFFF00.
        return getAddressFromLong(suffix == 0 ? 0 : 0xFFFFFFFFL << (32 - suffix));
    }

    public static NetInfo getNetworkInfo(InetAddress address, InetAddress netmask) {
        long mask = getLong(netmask);
        long network = getLong(address) & mask;
        NetInfo info = new NetInfo();
        info.hostMin = getAddressFromLong((~mask & 0xFFFFFFFFL) > 1 ? network + 1 : network);
        return info;
    }

    public static boolean lessThen(InetAddress a1, InetAddress a2) {
        return getLong(a1) < getLong(a2);
    }

    public static boolean lessOrEqual(InetAddress a1, InetAddress a2) {
        return getLong(a1) <= getLong(a2);
    }

    public static boolean greatorThen(InetAddress a1, InetAddress a2) {
        return getLong(a1) > getLong(a2);
    }

    public static boolean greatorOrEqual(InetAddress a1, InetAddress a2) {
        return getLong(a1) >= getLong(a2);
    }
}
