/*
 * Checks rules of the base network types: unsigned 32-bit ASN.1 values and their limits, netmasks
 * and first host addresses derived from a prefix length, and the SNMP bit order of PortList.
 */
package hmi.network.base;

import hmi.network.base.asn1.ASN1Class;
import hmi.network.base.asn1.Counter;
import hmi.network.base.asn1.Gauge;
import hmi.network.base.asn1.TimeTicks;
import hmi.network.base.types.PortList;
import hmi.network.base.utils.InetAddressUtils;
import org.junit.jupiter.api.Test;

import java.net.InetAddress;

import static org.junit.jupiter.api.Assertions.*;

class BaseRulesTest {

    @Test
    void unsignedNumbersKeepTo32Bits() {
        // 4294967295 is 2^32 - 1, the largest value accepted; 2^32 and -1 throw.
        assertEquals(4294967295L, Gauge.valueOf(4294967295L).longValue());
        // A trailing U parses as a Gauge, and a Gauge never equals a Counter of the same number.
        assertEquals(Gauge.valueOf(7), ASN1Class.tryParse("7U"));
        assertNotEquals(Gauge.valueOf(7), Counter.valueOf(7));
        assertTrue(Counter.valueOf(1).compareTo(Counter.valueOf(4294967295L)) < 0);
        assertThrows(IllegalArgumentException.class, () -> Gauge.valueOf(4294967296L));
        assertThrows(IllegalArgumentException.class, () -> Counter.valueOf(-1));
        // Adding 1 to the largest TimeTicks value throws rather than wrapping.
        assertThrows(IllegalArgumentException.class, () -> TimeTicks.valueOf(4294967295L).add(1));
    }

    @Test
    void netmaskAndFirstHostFromPrefixLength() throws Exception {
        assertEquals("255.255.255.0", InetAddressUtils.getNetmaskFromSuffix(24).getHostAddress());
        assertEquals("255.255.254.0", InetAddressUtils.getNetmaskFromSuffix(23).getHostAddress());
        assertEquals("0.0.0.0", InetAddressUtils.getNetmaskFromSuffix(0).getHostAddress());
        assertEquals("255.255.255.255", InetAddressUtils.getNetmaskFromSuffix(32).getHostAddress());
        InetAddress host = InetAddressUtils.getFromHostAddress("192.168.3.77");
        assertEquals("192.168.2.1", InetAddressUtils.getNetworkInfo(host, InetAddressUtils.getNetmaskFromSuffix(23)).hostMin.getHostAddress());
        assertEquals("192.168.3.77", InetAddressUtils.getNetworkInfo(host, InetAddressUtils.getNetmaskFromSuffix(32)).hostMin.getHostAddress());
        // 192*2^24 + 168*2^16 + 3*256 + 77 = 3232236365.
        assertEquals(3232236365L, InetAddressUtils.getLong(host));
    }

    @Test
    void portListUsesSnmpBitsOrder() {
        // Port 1 is the top bit of the first byte (0x80); port 16 is the lowest bit of the second
        // byte (0x01).
        PortList ports = new PortList(new byte[]{(byte) 0x80, 0x01});
        assertArrayEquals(new Integer[]{1, 16}, ports.toIntegerArray());
        // Port 10 is the second bit of byte two, 0x40, so that byte becomes 0x01 | 0x40 = 0x41.
        ports.add(10);
        assertArrayEquals(new byte[]{(byte) 0x80, 0x41}, ports.toByteArray());
        // toOctetString pads with zero bytes up to the given length and cuts off bytes beyond it.
        assertArrayEquals(new byte[]{(byte) 0x80, 0x41, 0}, ports.toOctetString(3).getBytes());
        assertArrayEquals(new byte[]{(byte) 0x80}, ports.toOctetString(1).getBytes());
    }
}
