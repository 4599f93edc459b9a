/*
 * Opens MibConnection instances through the asynchronous getConnection and runs SQL on them
 * against two kinds of device. One is the MopsDevice stub reached over MOPS; the other is a JDK
 * HttpServer that answers JSON-RPC. The connect helper turns the callback into a blocking future,
 * so each test reads as straight-line code. The part of the URL after jdbc: selects the protocol.
 */
package hmi.network.sql_lite;

import hmi.dom.base.XmlJavaDocHelper;
import hmi.network.base.callback.AsyncCallback;
import hmi.network.base.utils.AuthenticationScheme;
import hmi.stubs.MopsDevice;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class MibConnectionTest {

    /**
     * A failure reported to onFailure comes out of get as an ExecutionException carrying the
     * cause, which the unknown-scheme check relies on. The 20-second bound stops a callback that
     * never fires from hanging the test.
     */
    private static MibConnection connect(String url) throws Exception {
        Map<String, Object> info = new HashMap<>();
        info.put("factory", new MibConnection.JavaNativeFactory());
        info.put("docHelper", new XmlJavaDocHelper());
        CompletableFuture<MibConnection> connection = new CompletableFuture<>();
        MibConnection.getConnection(url, new AuthenticationScheme("admin", "private".getBytes()), info, new AsyncCallback<MibConnection>() {
            @Override
            public void onSuccess(MibConnection result) {
                connection.complete(result);
            }

            @Override
            public void onFailure(Exception caught) {
                connection.completeExceptionally(caught);
            }
        });
        return connection.get(20, TimeUnit.SECONDS);
    }

    @Test
    void mopsConnectionLogsInLearnsTheDeviceMibsAndQueries() throws Exception {
        // The device starts with sysName preset, so the value read back is known in advance.
        int port = MopsDevice.start("sysName=sw-one");
        // no "mib" given: the table is known from the device's /mibs.xml, without its module name
        NavigableResultSet rs = connect("jdbc:mops:http://127.0.0.1:" + port).createStatement().executeQuery("select sysName from system");
        assertTrue(rs.next());
        assertEquals("sw-one", rs.getString("sysName"));

        // An unknown scheme fails the future instead of throwing at once, with
        // SQLFeatureNotSupportedException as the cause.
        ExecutionException e = assertThrows(ExecutionException.class, () -> connect("jdbc:nothing:http://127.0.0.1:" + port));
        assertInstanceOf(SQLFeatureNotSupportedException.class, e.getCause());
    }

    /** A JSON-RPC device answering a method with an object of a text and an array, and an unknown method with an error. */
    @Test
    void jsonRpcCallKeepsArrayMembersAndReportsErrors() throws Exception {
        // Port 0 picks a free port, and a backlog of 0 makes the JDK server use the system
        // default.
        HttpServer device = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        device.createContext("/", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The reply copies the numeric id of the request; for a request with "id":5 the answer
            // ends with "id":5.
            String id = request.replaceAll(".*\"id\":(\\d+).*", "$1");
            // A request naming sys.info gets a result object, and any other method gets the
            // JSON-RPC method-not-found error.
            String answer = request.contains("\"sys.info\"") ? "\"result\":{\"name\":\"sw\",\"ports\":[1,2]}"
                    : "\"error\":{\"code\":-32601,\"message\":\"Method not found\"}";
            byte[] body = ("{\"jsonrpc\":\"2.0\"," + answer + ",\"id\":" + id + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        device.start();
        try {
            MibStatement statement = connect("jdbc:jsonrpc:http://127.0.0.1:" + device.getAddress().getPort()).createStatement();
            // For a call, execute returns a list of result sets; the first holds the result object
            // as one row with a column per member.
            NavigableResultSet rs = ((List<NavigableResultSet>) statement.execute("call \"sys.info\" params(a = 1)")).get(0);
            assertTrue(rs.next());
            assertEquals("sw", rs.getString("name"));
            // The array member stays as its JSON text instead of being split into rows or columns.
            assertEquals("[1,2]", rs.getString("ports"));
            // The message of the JSON-RPC error becomes the SQLException message.
            assertEquals("Method not found", assertThrows(SQLException.class, () -> statement.execute("call \"nothing\"")).getMessage());
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            device.stop(0);
        }
    }
}
