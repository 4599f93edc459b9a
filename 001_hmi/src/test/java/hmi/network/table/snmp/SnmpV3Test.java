package hmi.network.table.snmp;

import hmi.network.base.utils.AuthenticationScheme;
import hmi.network.http.tunnel.HttpClientChannel;
import hmi.network.mib.MibLoader;
import hmi.network.mib.ObjectName;
import hmi.network.mib.table.MibTable;
import hmi.network.sql_lite.SnmpOverHttpClientAuthenticator;
import hmi.stubs.SnmpDevice;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static hmi.network.table.snmp.SnmpAgentTest.snmpGet;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The device has one user per security level: plain with none, md5 and sha with authentication,
 * des and aes with authentication and encryption, all with the password secret123.
 */
class SnmpV3Test {

    private static String port;
    private static int httpPort;

    @BeforeAll
    static void startDevice() throws Exception {
        // The free port is only reserved long enough to learn its number; it is closed so the
        // device can bind its HTTP listener there.
        try (ServerSocket free = new ServerSocket(0)) {
            httpPort = free.getLocalPort();
        }
        port = String.valueOf(SnmpDevice.start("-h", String.valueOf(httpPort), "-w", "secret123", "-u", "plain",
                "-u", "md5:MD5", "-u", "sha:SHA",
                "-u", "des:MD5:DES", "-u", "aes:SHA:AES128", "sysName=sw1"));
    }

    private static void assertSysName(String flags, String received) {
        assertTrue(received.contains("Oid: 1.3.6.1.2.1.1.5.0, Value: 73 77 31,"), received); // "sw1"
        // Matching the newline too keeps " authenticated" from also matching the longer "
        // authenticated encrypted".
        assertTrue(received.contains("msgFlags: reportable" + flags + "\n"), received);
    }

    @Test
    void noAuthNoPriv() throws Exception {
        assertSysName("", snmpGet("-v", "3", "-u", "plain", "-p", port, "-t", "2", "127.0.0.1", "1.3.6.1.2.1.1.5.0"));
    }

    @Test
    void authNoPrivWithMd5AndSha() throws Exception {
        for (String[] user : new String[][]{{"md5", "MD5"}, {"sha", "SHA"}}) {
            assertSysName(" authenticated", snmpGet("-v", "3", "-u", user[0], "-a", user[1], "-c", "secret123",
                    "-p", port, "-t", "2", "127.0.0.1", "1.3.6.1.2.1.1.5.0"));
        }
    }

    @Test
    void authPrivWithDesAndAes() throws Exception {
        for (String[] user : new String[][]{{"des", "MD5", "DES"}, {"aes", "SHA", "AES128"}}) {
            String received = snmpGet("-v", "3", "-u", user[0], "-a", user[1], "-x", user[2],
                    "-c", "secret123", "-p", port, "-t", "2", "127.0.0.1", "1.3.6.1.2.1.1.5.0");
            assertSysName(" authenticated encrypted", received);
            assertFalse(received.contains("secret123"), received); // the auth and priv passwords aren't printed
        }
    }

    @Test
    void aWrongPasswordIsRefused() throws Exception {
        // A wrong password gets no answer at all, so the output ends with the "Timeout" line that
        // snmpGet returns.
        assertEquals("Timeout", snmpGet("-v", "3", "-u", "md5", "-a", "MD5", "-c", "wrong-password",
                "-p", port, "-t", "1", "-r", "1", "127.0.0.1", "1.3.6.1.2.1.1.5.0").trim());
    }

    @Test
    void authNoPrivInHttpAfterTheLogin() throws Exception {
        HttpClientChannel http = new HttpClientChannel();
        http.setSocket(new Socket(InetAddress.getLoopbackAddress(), httpPort));
        // The HTTP login uses the SNMPv3 user md5 and its password and must report access=true
        // before SNMP goes through the tunnel.
        http.setSessionHandler(new SnmpOverHttpClientAuthenticator(http, new AuthenticationScheme("md5", "secret123".getBytes())));
        assertEquals("true", http.login().get("access"));
        SnmpOverHttpChannel channel = new SnmpOverHttpChannel(http);
        // The tunneled requests carry the same user and authentication password as the login.
        channel.setUsername("md5");
        channel.setAuthenticationPassword("secret123".getBytes());
        MibTable system = new MibTable(MibLoader.load("SNMPv2-MIB"), new ObjectName("system", "SNMPv2-MIB"));
        system.setDataProvider(new SnmpDataProvider(channel, Map.of(SnmpDataProvider.PROP_SNMP_VERSION, "3",
                SnmpDataProvider.PROP_SNMP_USERNAME, "md5"), system));
        system.refresh().get(10, TimeUnit.SECONDS);
        assertEquals("sw1", system.getEntryAt(0).getOctetStringValue("sysName").toDisplayString());
        // Only the socket opened here is closed.
        http.closeSocket();
    }
}
