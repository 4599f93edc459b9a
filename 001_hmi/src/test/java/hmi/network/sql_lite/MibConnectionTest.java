package hmi.network.sql_lite;

import hmi.dom.base.XmlJavaDocHelper;
import hmi.network.base.callback.AsyncCallback;
import hmi.network.base.utils.AuthenticationScheme;
import hmi.stubs.MopsDevice;
import org.junit.jupiter.api.Test;

import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class MibConnectionTest {

    private static MibConnection connect(String url) throws Exception {
        Map<String, Object> info = new HashMap<>();
        // Both entries go into info by these key names; a factory is given here, but not in
        // MopsStatementTest.
        info.put("factory", new MibConnection.JavaNativeFactory());
        info.put("docHelper", new XmlJavaDocHelper());
        // The future turns the callback into a blocking call. get waits at most 20 s and wraps a
        // failure in ExecutionException.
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
        // "sysName=sw-one" gives the stub device its starting sysName, which the select reads
        // back.
        int port = MopsDevice.start("sysName=sw-one");
        // no "mib" given: the table is known from the device's /mibs.xml, without its module name
        NavigableResultSet rs = connect("jdbc:mops:http://127.0.0.1:" + port).createStatement().executeQuery("select sysName from system");
        assertTrue(rs.next());
        assertEquals("sw-one", rs.getString("sysName"));

        // A scheme after "jdbc:" that is not known reaches onFailure as
        // SQLFeatureNotSupportedException.
        ExecutionException e = assertThrows(ExecutionException.class, () -> connect("jdbc:nothing:http://127.0.0.1:" + port));
        assertInstanceOf(SQLFeatureNotSupportedException.class, e.getCause());
    }
}
