package hmi.network.table.snmp;

import hmi.network.base.asn1.OctetString;
import hmi.network.base.asn1.Oid;
import hmi.network.mib.Mib;
import hmi.network.mib.MibLoader;
import hmi.network.mib.ObjectName;
import hmi.network.mib.table.MibTable;
import hmi.network.snmp.MessageV2c;
import hmi.network.snmp.Msg;
import hmi.network.snmp.NonTrapPDU;
import hmi.network.snmp.PDU;
import hmi.network.snmp.SyncChannel;
import hmi.network.snmp.VarBind;
import hmi.network.snmp.apps.SnmpGet;
import hmi.stubs.SnmpDevice;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Every test reads from one stub device, started once for the class with the values the assertions
 * expect.
 */
class SnmpAgentTest {

    private static int port;

    @BeforeAll
    static void startDevice() throws Exception {
        // The two "-i" interfaces are what the bulk and table tests expect as ifDescr rows 1 and
        // 2, eth0 then eth1.
        port = SnmpDevice.start("sysName=sw1", "sysLocation=lab", "sysObjectID=1.3.6.1.4.1.248", "-i", "eth0", "-i", "eth1");
    }

    static String snmpGet(String... args) throws Exception {
        // SnmpGet prints its result to System.out, so output is captured there; the finally
        // restores it even if SnmpGet throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            new SnmpGet(args);
        } finally {
            System.setOut(out);
        }
        // Searching back from length - 2 skips the output's final newline, so the line before it
        // is returned and not the empty text after it.
        String printed = buffer.toString();
        // what was received, else the last line ("Timeout")
        return printed.substring(printed.contains("ReceivedMsg:") ? printed.indexOf("ReceivedMsg:") : printed.lastIndexOf("\n", printed.length() - 2) + 1);
    }

    @Test
    void snmpGetPrintsTheValuesTheDeviceWasStartedWith() throws Exception {
        // Both protocol versions must give the same values and noError.
        for (String version : new String[]{"1", "2c"}) {
            String received = snmpGet("-v", version, "-p", String.valueOf(port), "-t", "2", "127.0.0.1",
                    "1.3.6.1.2.1.1.5.0", "1.3.6.1.2.1.1.6.0", "1.3.6.1.2.1.1.2.0");
            assertTrue(received.contains("Oid: 1.3.6.1.2.1.1.5.0, Value: 73 77 31,"), received); // "sw1"
            assertTrue(received.contains("Oid: 1.3.6.1.2.1.1.6.0, Value: 6c 61 62,"), received); // "lab"
            // sysObjectID holds an OID value, printed in dotted form rather than as bytes.
            assertTrue(received.contains("Value: 1.3.6.1.4.1.248,"), received);
            assertTrue(received.contains("Error: noError (0)"), received);
        }
    }

    @Test
    void getBulkAnswersTheNonRepeaterOnceAndTheRepeaterMaxRepetitionsTimes() throws Exception {
        // nonRepeaters 1 answers the first varbind once, and maxRepetitions 2 answers the second
        // twice: 1 + 2 = 3 bindings, ifDescr rows 1 and 2.
        NonTrapPDU pdu = new NonTrapPDU(PDU.GETBULK_REQUEST);
        pdu.setNonRepeaters(1);
        pdu.setMaxRepetitions(2);
        pdu.addVarBind(new Oid("1.3.6.1.2.1.1.5")); // sysName
        pdu.addVarBind(new Oid("1.3.6.1.2.1.2.2.1.2")); // ifDescr
        SyncChannel channel = new SyncChannel();
        Msg reply = channel.performRequest(new Msg(new MessageV2c(pdu, OctetString.valueOf("public")),
                new InetSocketAddress("127.0.0.1", port), 2000, 1));
        channel.close();
        NonTrapPDU response = reply.getReceivedMsg().getNonTrapPDU();
        assertEquals(0, response.getErrorStatus());
        List<String> bindings = new ArrayList<>();
        for (VarBind vb : response.getVarBindList()) {
            // OctetString values are compared as display text, everything else through toString.
            bindings.add(vb.getName() + "=" + (vb.getValue() instanceof OctetString ? vb.getOctetStringValue().toDisplayString() : vb.getValue()));
        }
        assertEquals(List.of("1.3.6.1.2.1.1.5.0=sw1", "1.3.6.1.2.1.2.2.1.2.1=eth0", "1.3.6.1.2.1.2.2.1.2.2=eth1"), bindings);
    }

    @Test
    void tableRefreshReadsTheRowsWithGetBulkAndGetNext() throws Exception {
        Mib mib = MibLoader.load("IF-MIB");
        // Version 1 has no GetBulk, so the same table is read once by each request type.
        for (String version : new String[]{"2c", "1"}) {
            CommandRequesterChannel channel = new CommandRequesterChannel(new InetSocketAddress("127.0.0.1", port), 2000, 1);
            channel.setSessionHandler(new NativeSnmpClientAuthenticator(channel));
            MibTable table = new MibTable(mib, new ObjectName("ifEntry", "IF-MIB"));
            table.setDataProvider(new SnmpDataProvider(channel, Map.of(SnmpDataProvider.PROP_SNMP_VERSION, version,
                    SnmpDataProvider.PROP_SNMP_COMMUNITY, "public"), table));
            // The refresh runs asynchronously; the 10 second wait makes a hung read fail instead
            // of blocking.
            table.refresh().get(10, TimeUnit.SECONDS);
            assertEquals(2, table.getEntryList().size(), version);
            // Entry 1 is the second row: ifIndex 2, eth1.
            assertEquals(2, table.getEntryAt(1).getInteger32Value("ifIndex").getValue());
            assertEquals("eth1", table.getEntryAt(1).getOctetStringValue("ifDescr").toDisplayString());
        }
    }
}
