/*
 * Serializes the SMI text modules of a test directory to XML through MibSerializer.main, loads
 * both the text and the XML forms, and checks per module and attribute that names, OIDs, syntax
 * names, access, index lists and AUGMENTS match; then spot-checks IMPLIED indexes, default values,
 * sizes, display hints, an SMIv1 trap and conventions taken from SNMPv2-TC. A second test checks
 * that parse and lexical errors carry their type, the file name and the line.
 */
package hmi.network.mib;

import hmi.network.base.asn1.Oid;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class MibSerializerTest {

    /** Small SMIv1 and SMIv2 modules written for this test. */
    private static final String MIB_DIR = "001_hmi/src/test/resources/mibs";

    @Test
    void serializesSmiModulesToXmlThatLoadsBack(@TempDir Path out) throws Exception {
        // The wildcard selects every .mib file; the XML goes to the temporary directory.
        MibSerializer.main("-mibDir", MIB_DIR + "/*.mib", "-outputDir", out.toString());
        assertTrue(Files.size(out.resolve("TEST-MIB.xml")) > 0);

        Mib smi = new Mib();
        // The SMI load is the reference that the XML load is compared with.
        new MibLoader(smi).loadMibs(MIB_DIR + "/*.mib");
        Mib xml = new Mib();
        // every module is in its own file and again in mibs.xml
        new MibLoader(xml).setIgnoreMultipleMibDefintions(true).loadXMLFromPath(out + "/*.xml");

        assertEquals(smi.getMibList().size(), xml.getMibList().size());
        for (String module : smi.getMibList()) {
            // A missing attribute fails with its fully qualified name; the other failures name the
            // attribute.
            for (Attribute a : smi.getMIBDefinition(module).getAttributes()) {
                Attribute b = xml.getMIBDefinition(module).getAttribute(a.getName());
                assertNotNull(b, a.getFullyQualifiedName());
                if (a instanceof MibAttribute) {
                    assertEquals(((MibAttribute) a).getObjectId(), ((MibAttribute) b).getObjectId(), a.getName());
                }
                if (a instanceof ObjectType) {
                    ObjectType o = (ObjectType) a, p = (ObjectType) b;
                    assertEquals(o.getSyntax().getName(), p.getSyntax().getName(), a.getName());
                    assertEquals(o.getAccess(), p.getAccess(), a.getName());
                    assertEquals(o.getIndexList(), p.getIndexList(), a.getName());
                    assertEquals(o.getAugments(), p.getAugments(), a.getName());
                }
            }
        }

        ObjectType entry = xml.getObjectType("testEntry");
        assertEquals(new Oid("1.3.6.1.4.1.99999.1.4.1"), entry.getObjectId());
        // The first index element is plain and the second IMPLIED.
        assertEquals(Arrays.asList(false, true), Arrays.asList(entry.getIndexElementList().get(0).isImplied(),
                entry.getIndexElementList().get(1).isImplied()));
        // testExtEntry has no index of its own and takes the index list of the entry it augments.
        assertEquals(Arrays.asList("testIndex", "testKey"), xml.getObjectType("testExtEntry").getAugmentedIndexList());
        assertEquals("on", xml.getObjectType("testMode").getDefValue());
        // The enumeration value -1 has the label auto.
        assertEquals("auto", xml.getObjectType("testMode").getSyntax().getEnum().getEnumString(-1));
        // A default value with several labels comes back as a list.
        assertEquals(List.of("up", "testing"), xml.getObjectType("testFlags").getDefValue());
        // A size made of a single value and a range prints as 1|4..8.
        assertEquals("1|4..8", xml.getObjectType("testKey").getSyntax().getSize().toString());
        assertEquals("d", xml.getObjectType("testLoad").getTextualConvention().getDisplayHint());
        // An SMIv1 module's DisplayString resolves to the convention in SNMPv2-TC.
        assertEquals("SNMPv2-TC", xml.getObjectType("testV1Descr").getTextualConvention().getNamespace());
        // Traps are looked up by enterprise name and trap number.
        assertEquals("testV1Trap", xml.getTrapAttribute("testV1", 1).getName());
    }

    @Test
    void syntaxErrorsNameTheFileAndLine(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("BAD-MIB.mib"), "BAD-MIB DEFINITIONS ::= BEGIN\n"
                + "x OBJECT-TYPE\n SYNTAX INTEGER\n MAX-ACCESS read-only\n STATUS currant\n ::= { iso 9 }\nEND\n");
        Mib mib = new Mib();
        MibException e = assertThrows(MibException.class, () -> new MibLoader(mib).loadMibs(dir + "/*.mib"));
        assertEquals(MibException.Type.PARSE_ERROR, e.getType());
        assertTrue(e.getLocalizedMessage().contains("BAD-MIB.mib"), e.getLocalizedMessage());
        // The reader position is the line of the error, 5.
        assertEquals(5, e.getReaderPosition());

        // The @ is not a token of the MIB language, so the error is lexical rather than a parse
        // error.
        e = assertThrows(MibException.class, () -> new MibLoader(mib)
                .load(new StringReader("X DEFINITIONS ::= BEGIN\nx OBJECT IDENTIFIER ::= { iso 9 } @\nEND")));
        assertEquals(MibException.Type.LEXICAL_ERROR, e.getType());
    }
}
