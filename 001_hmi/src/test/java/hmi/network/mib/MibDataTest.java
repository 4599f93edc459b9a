/*
 * Checks the MIB modules shipped as XML resources: loading modules by name also brings in the
 * modules they import, names and instance OIDs resolve to the same objects, and table entries
 * expose their indexes and leaf columns. A second test serializes a loaded module set and loads it
 * back to identical XML, and a third finds the module files on the class path by pattern.
 */
package hmi.network.mib;

import hmi.network.base.asn1.Oid;
import org.junit.jupiter.api.Test;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import javax.xml.transform.stream.StreamResult;

import static org.junit.jupiter.api.Assertions.*;

class MibDataTest {

    @Test
    void shippedModulesLoadAndResolve() throws Exception {
        Mib mib = new Mib();
        // Four modules are requested; the assertion below shows that their imports are loaded too.
        MibUtils.load(mib, new MibXmlResource(), "SNMPv2-MIB", "SNMP-USER-BASED-SM-MIB", "SNMP-VIEW-BASED-ACM-MIB", "INET-ADDRESS-MIB");
        assertTrue(mib.getMibList().containsAll(Arrays.asList("SNMPv2-SMI", "SNMPv2-TC", "SNMP-FRAMEWORK-MIB")));
        ObjectType sysName = mib.getObjectType("sysName");
        assertEquals(new Oid("1.3.6.1.2.1.1.5"), sysName.getObjectId());
        // The instance OID with its trailing .0 resolves to the same ObjectType as the object's
        // own OID.
        assertSame(sysName, mib.getMibAttribute(new Oid("1.3.6.1.2.1.1.5.0")));
        assertTrue(sysName.isWriteable() && sysName.getSyntax().supportsDisplayHintInputFormat());
        assertEquals(new Oid("1.3.6.1.6.3.10.2.1.1"), mib.getMibAttribute("snmpEngineID").getObjectId());
        MibAttribute usmUserEntry = mib.getMibAttribute("usmUserEntry");
        assertTrue(usmUserEntry.isEntry());
        // The index columns come back in declaration order.
        assertEquals(Arrays.asList("usmUserEngineID", "usmUserName"), ((ObjectType) usmUserEntry).getIndexList());
        assertTrue(mib.getObjectType("vacmAccessStatus").getSyntax().isRowStatus());
        // A table entry lists its columns as leaf objects.
        assertTrue(Arrays.asList(mib.getMibAttribute("vacmAccessEntry").getAllLeafObjects()).contains("vacmGroupName"));
        assertNotNull(mib.getTextualConvention("INET-ADDRESS-MIB", "InetAddressType"));
    }

    @Test
    void serializedModulesLoadBackTheSame() throws Exception {
        // The static load returns a new Mib holding the module and what it imports.
        Mib mib = MibLoader.load("SNMP-USER-BASED-SM-MIB");
        String xml = serialize(mib);
        assertTrue(xml.contains("<Definition name=\"SNMP-FRAMEWORK-MIB\">"));

        Mib reloaded = new Mib();
        new MibLoader(reloaded).loadXML(xml);
        // A second serialization of the reloaded Mib must match the first exactly, character for
        // character.
        assertEquals(xml, serialize(reloaded));
        assertEquals(mib.getMibAttribute("usmUserName").getObjectId(), reloaded.getMibAttribute("usmUserName").getObjectId());

        // An access value outside the allowed set makes loadXML throw a SAXException instead of
        // loading.
        assertThrows(org.xml.sax.SAXException.class, () -> new MibLoader(new Mib()).loadXML(xml.replace("access=\"read-create\"", "access=\"read-all\"")));
    }

    @Test
    void classPathSearchFindsTheModules() {
        // The pattern is matched against resource paths found along the class path string.
        List<String> found = (List<String>) Resources.getResources(Pattern.compile("hmi/network/mib/mibs/SNMPv2-.*\\.xml"),
                System.getProperty("java.class.path"));
        assertTrue(found.containsAll(Arrays.asList("hmi/network/mib/mibs/SNMPv2-SMI.xml", "hmi/network/mib/mibs/SNMPv2-MIB.xml")));
    }

    private static String serialize(Mib mib) throws Exception {
        StringWriter out = new StringWriter();
        // Only SNMP-USER-BASED-SM-MIB is named, yet the output also holds imported definitions
        // such as SNMP-FRAMEWORK-MIB.
        MibSerializer.serialize(mib, new StreamResult(out), Arrays.asList("SNMP-USER-BASED-SM-MIB"));
        return out.toString();
    }
}
