/*
 * Builds a small MIB from inline XML once before all tests and checks how the model derives OIDs
 * from the Parent and OID attributes, walks siblings and leaf lists, and converts between strings
 * and ASN.1 values through enumerations, display hints, application types and size ranges. The
 * tests share the static mib that load fills.
 */
package hmi.network.mib;

import hmi.dom.base.XmlJavaDocHelper;
import hmi.network.base.asn1.Gauge;
import hmi.network.base.asn1.Integer32;
import hmi.network.base.asn1.IpAddress;
import hmi.network.base.asn1.OctetString;
import hmi.network.base.asn1.Oid;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class MibModelTest {

    /**
     * iso is referenced but not defined here, yet the resulting OIDs show it as 1: org is 1.3,
     * test is 1.3.9, and testMac is 1.3.9.2. testName narrows DisplayString's 0..255 to 0..8, and
     * testSpeed is not-accessible.
     */
    private static final String TEST_MIB = "<MIB><Definition name=\"TEST-MIB\">"
            + "<ObjectIdentifier name=\"org\" OID=\"3\" Parent=\"iso\"/>"
            + "<ObjectIdentifier name=\"test\" OID=\"9\" Parent=\"org\"/>"
            + "<TextualConvention name=\"DisplayString\"><Syntax name=\"OCTET STRING\"><Range value=\"0\" upperValue=\"255\"/></Syntax><DisplayHint value=\"255a\"/></TextualConvention>"
            + "<TextualConvention name=\"MacAddress\"><Syntax name=\"OCTET STRING\"><Range value=\"6\"/></Syntax><DisplayHint value=\"1x:\"/></TextualConvention>"
            + "<ObjectType name=\"testName\" OID=\"1\" Parent=\"test\" access=\"read-write\"><Syntax name=\"DisplayString\"><Range value=\"0\" upperValue=\"8\"/></Syntax></ObjectType>"
            + "<ObjectType name=\"testMac\" OID=\"2\" Parent=\"test\" access=\"read-only\"><Syntax name=\"MacAddress\"/></ObjectType>"
            + "<ObjectType name=\"testStatus\" OID=\"3\" Parent=\"test\" access=\"read-write\"><Syntax name=\"INTEGER\"><Enumeration name=\"up\" value=\"1\"/><Enumeration name=\"down\" value=\"2\"/></Syntax></ObjectType>"
            + "<ObjectType name=\"testAddr\" OID=\"4\" Parent=\"test\" access=\"read-only\"><Syntax name=\"IpAddress\"/></ObjectType>"
            + "<ObjectType name=\"testSpeed\" OID=\"5\" Parent=\"test\" access=\"not-accessible\"><Syntax name=\"Gauge32\"/></ObjectType>"
            + "</Definition></MIB>";

    private static Mib mib;

    @BeforeAll
    static void load() throws Exception {
        mib = new Mib();
        org.w3c.dom.Element root = new XmlJavaDocHelper().parseDocument(TEST_MIB).getDocumentElement();
        // The source ignores the requested module name and returns the definitions parsed from the
        // single root element.
        MibUtils.load(mib, name -> MibDefXMLParser.createMibDefList(null, root), "TEST-MIB");
    }

    /**
     * Shortcut to an object type's syntax by name; these names are defined in TEST_MIB.
     */
    private static Syntax syntax(String name) {
        return mib.getObjectType(name).getSyntax();
    }

    @Test
    void oidTreeFromParentsAndSubIds() throws Exception {
        assertEquals(new Oid("1.3.9.2"), mib.getMibAttribute("testMac").getObjectId());
        // The instance OID 1.3.9.2.0 resolves to testMac itself.
        assertSame(mib.getMibAttribute("testMac"), mib.getMibAttribute(new Oid("1.3.9.2.0")));
        assertEquals("testMac.0", MibUtils.getPathNameFromOid(mib, new Oid("1.3.9.2.0")));
        assertEquals("iso.org.test", MibUtils.getMibPathNameFromOid(mib, new Oid("1.3.9"), false));
        // Siblings follow the order of declaration; testName is first, so asking for its preceding
        // sibling throws.
        assertSame(mib.getMibAttribute("testStatus"), mib.getMibAttribute("testMac").getFollowingSibling());
        assertThrows(MibException.class, () -> mib.getMibAttribute("testName").getPrecedingSibling());
        MibAttribute group = mib.getMibAttribute("test");
        assertEquals(Arrays.asList("testName", "testMac", "testStatus", "testAddr", "testSpeed"),
                Arrays.asList(group.getAllLeafObjects()));
        // testSpeed is left out because it is not-accessible.
        assertEquals(Arrays.asList("testName", "testMac", "testStatus", "testAddr"),
                Arrays.asList(group.getAccessibleLeafObjects()));
        assertEquals(new ObjectName("testMac", "TEST-MIB"), group.getAllLeafObjectNames()[1]);
    }

    @Test
    void enumerationsAndDisplayHints() throws Exception {
        Syntax status = syntax("testStatus");
        // The enumeration maps the label down to 2; with asn1Format the value 1 prints as the bare
        // number rather than the label up.
        assertEquals(Integer32.valueOf(2), status.convertString2ASN1Object("down", Syntax.Format.displayHintAndEnumFormat, null));
        assertEquals("up", status.convertAsn1Object2String(Integer32.valueOf(1), Syntax.Format.displayHintAndEnumFormat, null));
        assertEquals("1", status.convertAsn1Object2String(Integer32.valueOf(1), Syntax.Format.asn1Format, null));

        Syntax name = syntax("testName");
        assertTrue(name.isEncodedAsOctetString() && name.supportsDisplayHintInputFormat());
        OctetString text = (OctetString) name.convertString2ASN1Object("abc", Syntax.Format.displayHintAndEnumFormat, null);
        // In asn1Format the octets print as hex, 61 62 63 being the ASCII codes of a, b and c;
        // with the display hint 255a they print as text.
        assertEquals("61 62 63", name.convertAsn1Object2String(text, Syntax.Format.asn1Format, null));
        assertEquals("abc", name.convertAsn1Object2String(text, Syntax.Format.displayHintAndEnumFormat, null));

        Syntax mac = syntax("testMac");
        // The hint 1x: means one-byte hex fields joined by colons, so the six fields parse into
        // six octets.
        OctetString address = (OctetString) mac.convertString2ASN1Object("00:1b:2c:aa:bb:0f", Syntax.Format.displayHintAndEnumFormat, null);
        assertEquals("00 1b 2c aa bb 0f", address.toHexString());
        assertEquals("00:1b:2c:aa:bb:0f", mac.convertAsn1Object2String(address, Syntax.Format.displayHintAndEnumFormat, null));
        // The MAC address converter must yield an OctetString equal to the one the display hint
        // produces.
        assertEquals(address, mac.convertString2ASN1Object("00:1b:2c:aa:bb:0f", Syntax.Format.converter, Converter.MAC_ADDRESS_CONVERTER));
    }

    @Test
    void applicationTypesAndRanges() throws Exception {
        Syntax addr = syntax("testAddr");
        assertTrue(addr.isEncodedAsIpAddress());
        assertEquals(IpAddress.parse("10.1.2.3"), addr.convertString2ASN1Object("10.1.2.3", Syntax.Format.asn1Format, null));
        Syntax speed = syntax("testSpeed");
        assertTrue(speed.isEncodedAsGauge() && speed.isEncodedAsNumber());
        // Gauge32 takes at most 2^32 - 1; 4294967296 is rejected.
        assertEquals(Gauge.valueOf(4294967295L), speed.convertString2ASN1Object("4294967295", Syntax.Format.asn1Format, null));
        assertThrows(NotConvertableException.class, () -> speed.convertString2ASN1Object("4294967296", Syntax.Format.asn1Format, null));
        // checkClass rejects an Integer32 for a Gauge32 syntax.
        assertThrows(ClassCastException.class, () -> speed.checkClass(Integer32.valueOf(1)));
        // own SIZE (0..8) before the convention's, the convention's fixed size 6 where there is none
        assertThrows(NotConvertableException.class, () -> syntax("testName").convertString2ASN1Object("123456789", Syntax.Format.displayHintAndEnumFormat, null));
        // Three octets do not match MacAddress's fixed size of 6.
        assertThrows(NotConvertableException.class, () -> syntax("testMac").convertString2ASN1Object("00 11 22", Syntax.Format.asn1Format, null));
        assertTrue(syntax("testMac").getSize(true).hasFixedSize());
    }
}
