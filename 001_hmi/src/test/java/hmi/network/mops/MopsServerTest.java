/*
 * Starts the MopsDevice stub and talks to it over raw transports. One test sends an HTTPS request
 * through a TLS context that accepts any certificate and loads the gzipped MIB description it gets
 * back. The other writes a hand-made HTTP/1.1 request on a plain socket. Each test starts its own
 * device, so the two share no server state.
 */
package hmi.network.mops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hmi.network.http.trustmanager.TrustAllManager;
import hmi.network.mib.Mib;
import hmi.network.mib.MibLoader;
import hmi.stubs.MopsDevice;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.junit.jupiter.api.Test;

class MopsServerTest {

    /** Over HTTPS (startSecure with the key store made by keytool), /mibs.xml gives the gzipped MIB of the device. */
    @Test
    void servesMibMetadataOverHttps() throws Exception {
        // The "-s" argument goes with the https URL below, because the handshake needs a TLS
        // listener on the returned port.
        int port = MopsDevice.start("-s");
        SSLContext ssl = SSLContext.getInstance("TLS");
        // This context accepts any server certificate, so the handshake does not depend on the
        // device's certificate being in the JVM trust store.
        ssl.init(null, new TrustManager[] { new TrustAllManager() }, null);
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://localhost:" + port + "/mibs.xml").openConnection();
        // The socket factory is set on this connection only, which leaves the JVM-wide default
        // HTTPS factory untouched.
        connection.setSSLSocketFactory(ssl.getSocketFactory());
        assertEquals(200, connection.getResponseCode());
        // The body is gzip-encoded, so it has to pass through GZIPInputStream before the loader
        // sees XML.
        assertEquals("gzip", connection.getHeaderField("content-encoding"));
        Mib mib = new Mib();
        try (InputStream in = new GZIPInputStream(connection.getInputStream())) {
            new MibLoader(mib).setIgnoreMultipleMibDefintions(true).loadXML(in);
        }
        // One object from each of two modules shows that both were loaded from the single
        // document.
        assertNotNull(mib.getObjectType("SNMPv2-MIB", "sysName"));
        assertNotNull(mib.getObjectType("SNMP-VIEW-BASED-ACM-MIB", "vacmSecurityToGroupStatus"));
    }

    /** A request without body and without content-length, on a connection kept open, is answered at once. */
    @Test
    void answersBodilessDeleteOnKeptAliveConnection() throws Exception {
        try (Socket socket = new Socket("127.0.0.1", MopsDevice.start())) {
            // A five-second read timeout turns a server that waits for a body that never comes
            // into a failure instead of a hang.
            socket.setSoTimeout(5000);
            // There is no content-length and the connection stays open, so the server can detect
            // the end of the request only from the blank line.
            socket.getOutputStream().write("DELETE /mops_data HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: keep-alive\r\n\r\n"
                    .getBytes(StandardCharsets.US_ASCII));
            String statusLine = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)).readLine();
            // Only the status line is read and any status code passes; the test needs just a reply
            // within the timeout.
            assertTrue(statusLine.startsWith("HTTP/1.1 "), statusLine);
        }
    }
}
