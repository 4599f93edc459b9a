/*
 * Parses an address with an optional "/prefix" into an InetAddress and a prefix length, defaulting
 * to 32. The ordering methods derive network info for each side from its address and the netmask
 * built from its suffix, then compare the two hostMin values. So ordering depends on each side's
 * network, while equals compares the exact address and suffix. Arithmetic works on the address's
 * long form and parses the result back.
 */
package hmi.network.sql_lite;

import hmi.network.base.utils.InetAddressUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.Objects;

public class IPv4InterfaceAddress {

    private final InetAddress address;
    private final int suffix;

    public IPv4InterfaceAddress(String interfaceAddress) throws SQLException {
        int sep = interfaceAddress.indexOf('/');
        try {
            if (sep == -1) {
                address = InetAddressUtils.getFromHostAddress(interfaceAddress);
                // With no slash the value is a single host stored with prefix 32; toString prints
                // it without a suffix.
                suffix = 32;
            } else {
                address = InetAddressUtils.getFromHostAddress(interfaceAddress.substring(0, sep));
                // A non-numeric suffix throws NumberFormatException rather than SQLException.
                suffix = Integer.parseInt(interfaceAddress.substring(sep + 1));
            }
        } catch (UnknownHostException ex) {
            // An unresolvable address string is reported as an SQLException wrapping the cause.
            throw new SQLException(ex);
        }
    }

    boolean lessThen(IPv4InterfaceAddress other) {
        // Each side uses its own suffix, so two operands with different prefixes are each reduced
        // with their own mask before comparing.
        InetAddressUtils.NetInfo nf = InetAddressUtils.getNetworkInfo(address, InetAddressUtils.getNetmaskFromSuffix(suffix));
        InetAddressUtils.NetInfo compare = InetAddressUtils.getNetworkInfo(other.address, InetAddressUtils.getNetmaskFromSuffix(other.suffix));
        return InetAddressUtils.lessThen(nf.hostMin, compare.hostMin);
    }

    boolean lessOrEqual(IPv4InterfaceAddress other) {
        InetAddressUtils.NetInfo nf = InetAddressUtils.getNetworkInfo(address, InetAddressUtils.getNetmaskFromSuffix(suffix));
        InetAddressUtils.NetInfo compare = InetAddressUtils.getNetworkInfo(other.address, InetAddressUtils.getNetmaskFromSuffix(other.suffix));
        return InetAddressUtils.lessOrEqual(nf.hostMin, compare.hostMin);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IPv4InterfaceAddress) {
            IPv4InterfaceAddress compareAddress = (IPv4InterfaceAddress) obj;
            return this.address.equals(compareAddress.address) && this.suffix == compareAddress.suffix;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 13 * hash + Objects.hashCode(this.address);
        hash = 13 * hash + this.suffix;
        return hash;
    }

    boolean greatorOrEqual(IPv4InterfaceAddress other) {
        InetAddressUtils.NetInfo nf = InetAddressUtils.getNetworkInfo(address, InetAddressUtils.getNetmaskFromSuffix(suffix));
        InetAddressUtils.NetInfo compare = InetAddressUtils.getNetworkInfo(other.address, InetAddressUtils.getNetmaskFromSuffix(other.suffix));
        return InetAddressUtils.greatorOrEqual(nf.hostMin, compare.hostMin);
    }

    boolean greatorThen(IPv4InterfaceAddress other) {
        InetAddressUtils.NetInfo nf = InetAddressUtils.getNetworkInfo(address, InetAddressUtils.getNetmaskFromSuffix(suffix));
        InetAddressUtils.NetInfo compare = InetAddressUtils.getNetworkInfo(other.address, InetAddressUtils.getNetmaskFromSuffix(other.suffix));
        return InetAddressUtils.greatorThen(nf.hostMin, compare.hostMin);
    }

    IPv4InterfaceAddress plus(Integer value) throws SQLException {
        // The rebuilt string has no suffix, so the result always has prefix 32, whatever the
        // suffix of this address.
        return new IPv4InterfaceAddress(InetAddressUtils.getAddressFromLong(InetAddressUtils.getLong(address) + value).getHostAddress());
    }

    IPv4InterfaceAddress minus(Integer value) throws SQLException {
        return new IPv4InterfaceAddress(InetAddressUtils.getAddressFromLong(InetAddressUtils.getLong(address) - value).getHostAddress());
    }

    long minus(IPv4InterfaceAddress other) {
        // The difference of the two long forms ignores both suffixes.
        return InetAddressUtils.getLong(this.address) - InetAddressUtils.getLong(other.address);
    }

    @Override
    public String toString() {
        return suffix == 32 ? address.getHostAddress() : address.getHostAddress() + "/" + suffix;
    }

}
