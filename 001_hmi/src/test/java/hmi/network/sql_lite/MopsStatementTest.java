/*
 * Runs insert, update, delete and select statements over MOPS connections and checks what the
 * device holds by reading it back. Most cases use the MopsDevice stub. One builds its own
 * MopsServer over a hand-made system table whose value controller refuses writes. Another opens a
 * second, synchronous connection over a socket logged in by hand and updates rows that the first
 * connection inserted. Each test starts fresh devices, so rows written in one test are not seen in
 * another.
 */
package hmi.network.sql_lite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hmi.dom.base.XmlJavaDocHelper;
import hmi.network.base.callback.AsyncCallback;
import hmi.network.base.utils.AuthenticationScheme;
import hmi.network.http.tunnel.HttpClientChannel;
import hmi.network.mib.Mib;
import hmi.network.mib.MibLoader;
import hmi.network.mib.MibXmlResource;
import hmi.network.mib.ObjectName;
import hmi.network.mib.table.MibTable;
import hmi.network.mib.table.MibTableEntry;
import hmi.network.mops.MopsServer;
import hmi.stubs.MopsDevice;

import java.net.Socket;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** SQL over MOPS against the project's MopsServer: its responder reads and writes the device's tables. */
class MopsStatementTest {

    /**
     * Blocking wrapper around getConnection that returns a new statement; the 20-second bound
     * limits login and setup.
     */
    private static MibStatement connect(int port) throws Exception {
        Map<String, Object> info = new HashMap<>();
        info.put("docHelper", new XmlJavaDocHelper());
        CompletableFuture<MibConnection> connection = new CompletableFuture<>();
        MibConnection.getConnection("jdbc:mops:http://127.0.0.1:" + port, new AuthenticationScheme("admin", "private".getBytes()), info,
                new AsyncCallback<MibConnection>() {
                    @Override
                    public void onSuccess(MibConnection result) {
                        connection.complete(result);
                    }

                    @Override
                    public void onFailure(Exception caught) {
                        connection.completeExceptionally(caught);
                    }
                });
        return connection.get(20, TimeUnit.SECONDS).createStatement();
    }

    @Test
    void updateAndInsertAreSeenByTheNextSelect() throws Exception {
        MibStatement statement = connect(MopsDevice.start("sysName=sw-one"));
        // Strings are single-quoted SQL literals; with no where clause the update changes the
        // single row of the scalar group.
        statement.execute("update system set sysName = 'sw-two'");
        // The status column is left out of the insert.
        statement.execute("insert into vacmSecurityToGroupEntry (vacmSecurityModel, vacmSecurityName, vacmGroupName) values (3, 'bob', 'admins')");

        NavigableResultSet rs = statement.executeQuery("select sysName from system");
        assertTrue(rs.next());
        assertEquals("sw-two", rs.getString("sysName"));
        rs = statement.executeQuery("select vacmSecurityName, vacmGroupName, vacmSecurityToGroupStatus from vacmSecurityToGroupEntry");
        assertTrue(rs.next());
        assertEquals("bob", rs.getString("vacmSecurityName"));
        assertEquals("admins", rs.getString("vacmGroupName"));
        // The status reads 1, the RowStatus value active, although the insert never set it.
        assertEquals(1, rs.getInt("vacmSecurityToGroupStatus"));
        // The inserted row is the only one, so the device starts with this table empty.
        assertFalse(rs.next());
    }

    /** Delete sets RowStatus destroy; writes the device refuses come back as the SNMP error of the attribute. */
    @Test
    void deleteRemovesTheRowAndRefusedWritesFail() throws Exception {
        MibStatement statement = connect(MopsDevice.start());
        String insert = "insert into vacmSecurityToGroupEntry (vacmSecurityModel, vacmSecurityName, vacmGroupName) values (3, 'bob', 'admins')";
        // A second identical insert meets a row with the same values, and the device's error name
        // becomes the message.
        statement.execute(insert);
        assertEquals("inconsistentValue", assertThrows(SQLException.class, () -> statement.execute(insert)).getMessage());
        // The device refuses writes to sysDescr with notWritable.
        assertEquals("notWritable", assertThrows(SQLException.class, () -> statement.execute("update system set sysDescr = 'x'")).getMessage());
        // After the delete, the same insert succeeds again.
        statement.execute("delete from vacmSecurityToGroupEntry where vacmSecurityName = 'bob'");
        statement.execute(insert);
        statement.execute(insert.replace("'bob'", "'eve'"));
        // execute returns the number of rows deleted: both rows carry that group name, so the
        // result is 2.
        assertEquals(2, statement.execute("delete from vacmSecurityToGroupEntry where vacmGroupName = 'admins'"));
        assertFalse(statement.executeQuery("select vacmGroupName from vacmSecurityToGroupEntry").next());

        // a device whose row has no values yet and checks new ones: noSuchInstance reads as null, a refusal comes with an extended error
        Mib mib = MibLoader.load("SNMPv2-MIB");
        // A system group table built by hand, with one entry that holds no values.
        MibTable system = new MibTable(mib, new ObjectName("system", "SNMPv2-MIB"));
        MibTableEntry row = system.createTableEntry();
        // The controller refuses every write, whatever the name or value, with wrongValue, a rule
        // name and a text.
        row.setValueController((name, value) -> {
            throw new MibTableEntry.InvalidValueException(MibTable.SnmpErrorTag.WRONG_VALUE, "sysNameRule", "lower case only");
        });
        system.addEntry(row);
        // start returns the port of a server that serves only this table.
        MibStatement device = connect(new MopsServer(List.of(system), new XmlJavaDocHelper(), mib).start());
        NavigableResultSet rs = device.executeQuery("select sysName from system");
        assertTrue(rs.next());
        // getObject and getString both give null for the value the row lacks.
        assertNull(rs.getObject("sysName", Object.class));
        assertNull(rs.getString("sysName"));
        SQLException e = assertThrows(SQLException.class, () -> device.execute("update system set sysName = 'SW'"));
        // The message is traced from the thrown values: the error tag name, the column, the rule
        // name, then the text in brackets.
        assertEquals("wrongValue: sysName: sysNameRule [lower case only]", e.getMessage());
    }

    /** A where clause naming the whole index writes that row in one request; the synchronous provider writes an active row. */
    @Test
    void indexedAndActiveRowUpdatesWriteTheirValues() throws Exception {
        int port = MopsDevice.start();
        MibStatement statement = connect(port);
        String insert = "insert into vacmSecurityToGroupEntry (vacmSecurityModel, vacmSecurityName, vacmGroupName) values (3, 'bob', 'admins')";
        statement.execute(insert);
        statement.execute(insert.replace("'bob'", "'eve'"));
        Properties single = new Properties();
        // The flag is passed as a statement property, and the where clause names both columns of
        // the index.
        single.put("PROP_SINGLE_REQUEST", true);
        statement.execute("update vacmSecurityToGroupEntry set vacmGroupName = 'staff' where vacmSecurityModel = 3 and vacmSecurityName = 'bob'", single);

        // A second path to the same device: a raw channel on a new socket with the authenticator
        // as its session handler. Login has to happen before the provider sends any request.
        HttpClientChannel channel = new HttpClientChannel();
        channel.setSocket(new Socket("127.0.0.1", port));
        MopsClientAuthenticator mops = new MopsClientAuthenticator(channel, new AuthenticationScheme("admin", "private".getBytes()), "test");
        channel.setSessionHandler(mops);
        mops.login();
        Mib mib = MibLoader.load("SNMPv2-MIB", "SNMP-VIEW-BASED-ACM-MIB");
        // This connection is built directly on the synchronous provider and uses modules loaded
        // locally instead of the device's list.
        MibStatement sync = new MibConnection(new SQLSyncMopsDataProvider(channel, channel, new XmlJavaDocHelper(), new HashMap<>()), mib,
                new MibXmlResource(mib.getNameMapper()), new XmlJavaDocHelper()).createStatement();
        // The where clause names only vacmSecurityName, not the whole index; one row matches, so
        // the count is 1.
        assertEquals(1, sync.execute("update vacmSecurityToGroupEntry set vacmGroupName = 'users' where vacmSecurityName = 'eve'"));

        NavigableResultSet rs = statement.executeQuery("select vacmSecurityName, vacmGroupName, vacmSecurityToGroupStatus from vacmSecurityToGroupEntry");
        // The first connection must see both updates, and each row must stay active.
        for (String expected : new String[]{"bob:staff", "eve:users"}) {
            assertTrue(rs.next());
            assertEquals(expected, rs.getString("vacmSecurityName") + ":" + rs.getString("vacmGroupName"));
            assertEquals(1, rs.getInt("vacmSecurityToGroupStatus"));
        }
        assertFalse(rs.next());
    }
}
