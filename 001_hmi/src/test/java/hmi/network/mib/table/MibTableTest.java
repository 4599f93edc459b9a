/*
 * Loads SNMPv2-MIB and SNMP-VIEW-BASED-ACM-MIB and then an inline test module into the same Mib,
 * and exercises MibTable: tables built from entry or group names, rows created from index values,
 * rows found by index or column value and removed, and index OIDs decoded back into values,
 * including an IMPLIED last index.
 */
package hmi.network.mib.table;

import hmi.network.base.asn1.Integer32;
import hmi.network.base.asn1.OctetString;
import hmi.network.base.asn1.Oid;
import hmi.network.mib.Mib;
import hmi.network.mib.MibLoader;
import hmi.network.mib.ObjectName;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MibTableTest {

    /**
     * testEntry is indexed by testId, then testName marked IMPLIED; enterprises and DisplayString
     * come from the modules that load loads first.
     */
    private static final String TEST_MIB = "<MIB><Definition name=\"TEST-TABLE-MIB\">"
            + "<Import name=\"enterprises\" from=\"SNMPv2-SMI\"/><Import name=\"DisplayString\" from=\"SNMPv2-TC\"/>"
            + "<ObjectType name=\"testTable\" OID=\"1\" Parent=\"enterprises\" access=\"not-accessible\"><Syntax name=\"SEQUENCE OF TestEntry\"/></ObjectType>"
            + "<ObjectType name=\"testEntry\" OID=\"1\" Parent=\"testTable\" access=\"not-accessible\"><Syntax name=\"TestEntry\"/>"
            + "<Index><Value name=\"testId\"/><Value name=\"testName\" implied=\"true\"/></Index></ObjectType>"
            + "<ObjectType name=\"testId\" OID=\"1\" Parent=\"testEntry\" access=\"not-accessible\"><Syntax name=\"Integer32\"/></ObjectType>"
            + "<ObjectType name=\"testName\" OID=\"2\" Parent=\"testEntry\" access=\"not-accessible\"><Syntax name=\"DisplayString\"/></ObjectType>"
            + "<ObjectType name=\"testValue\" OID=\"3\" Parent=\"testEntry\" access=\"read-write\"><Syntax name=\"INTEGER\"/></ObjectType>"
            + "</Definition></MIB>";

    private static Mib mib;

    @BeforeAll
    static void load() throws Exception {
        // The standard modules go in first so that the inline module's imports resolve when
        // loadXML reads it.
        mib = MibLoader.load("SNMPv2-MIB", "SNMP-VIEW-BASED-ACM-MIB");
        new MibLoader(mib).loadXML(TEST_MIB);
    }

    @Test
    void rowsAreFoundByIndexAndValueAndRemoved() {
        MibTable table = new CreateTableStmt("SNMP-VIEW-BASED-ACM-MIB::vacmAccessEntry").buildTable(mib);
        assertEquals("vacmAccessEntry", table.getName());
        // vacmAccessEntry has four index columns; createTableEntry takes their values in that
        // order.
        assertEquals(4, table.getIndexAttributesArray().length);
        MibTableEntry admin = table.createTableEntry(OctetString.valueOf("admin"), OctetString.EMPTY, Integer32.valueOf(3), Integer32.valueOf(3));
        admin.setValue("vacmAccessReadViewName", OctetString.valueOf("all"));
        MibTableEntry guest = table.createTableEntry(OctetString.valueOf("guest"), OctetString.EMPTY, Integer32.valueOf(2), Integer32.valueOf(1));
        guest.setValue("vacmAccessReadViewName", OctetString.valueOf("restricted"));
        table.addEntry(admin);
        table.addEntry(guest);

        // Traced from admin's values: 5 is the length of "admin", 97.100.109.105.110 its ASCII
        // codes, 0 the length of the empty context prefix, then 3 and 3.
        Oid index = new Oid("5.97.100.109.105.110.0.3.3");
        assertEquals(index, admin.getIndex());
        assertSame(admin, table.getFirstEntry(new MibTable.IndexCharacteristic(index)));
        assertSame(guest, table.getFirstEntry("vacmAccessReadViewName", OctetString.valueOf("restricted")));
        // A value that no row holds throws rather than returning null.
        assertThrows(MibTableEntryException.class, () -> table.getFirstEntry("vacmAccessReadViewName", OctetString.valueOf("none")));
        // sysName is not a column of this table.
        assertThrows(AttributeNotDefinedException.class, () -> table.getFirstEntry("sysName", OctetString.EMPTY));
        // vacmAccessStatus does not take an OctetString, so setValue refuses it.
        assertThrows(IllegalArgumentException.class, () -> guest.setValue("vacmAccessStatus", OctetString.valueOf("active")));

        // Removal works both by index OID and by the entry object; after both removals the list is
        // empty.
        table.removeEntry(index);
        assertThrows(MibTableEntryException.class, () -> table.getFirstEntry(new MibTable.IndexCharacteristic(index)));
        table.removeEntry(guest);
        assertTrue(table.getEntryList().isEmpty());

        // A table built from the system group holds only the two named attributes; its row index
        // is the scalar instance 0.
        MibTable system = new CreateTableStmt("SNMPv2-MIB::system").attributes("sysName", "sysLocation").buildTable(mib);
        assertEquals(2, system.getAttributes().length);
        assertEquals(new Oid("0"), system.createTableEntry().getIndex());
    }

    @Test
    void indexOidsDecodeIntoIndexValues() {
        MibTable access = new MibTable(mib, new ObjectName("vacmAccessEntry"));
        // The constructor with an ObjectName is an alternative to CreateTableStmt; createEntry
        // decodes each index value out of the OID.
        MibTableEntry decoded = access.createEntry(new Oid("5.97.100.109.105.110.0.3.3"));
        assertEquals(OctetString.valueOf("admin"), decoded.getValue("vacmGroupName"));
        assertEquals(OctetString.EMPTY, decoded.getValue("vacmAccessContextPrefix"));
        assertEquals(Integer32.valueOf(3), decoded.getValue("vacmAccessSecurityLevel"));
        // Columns outside the index stay null in a decoded row.
        assertNull(decoded.getValue("vacmAccessReadViewName"));

        // an IMPLIED string has no length sub-identifier: it runs to the end of the index
        MibTable test = new CreateTableStmt("TEST-TABLE-MIB::testEntry").buildTable(mib);
        assertTrue(test.getIndexAttributesArray()[1].isImplied());
        // 7 becomes testId; 97.98 run to the end and become testName "ab".
        MibTableEntry row = test.createEntry(new Oid("7.97.98"));
        assertEquals(Integer32.valueOf(7), row.getValue("testId"));
        assertEquals(OctetString.valueOf("ab"), row.getValue("testName"));
        // Encoding the row again gives the same OID, without a length for the IMPLIED string.
        assertEquals(new Oid("7.97.98"), row.getIndex());
    }
}
