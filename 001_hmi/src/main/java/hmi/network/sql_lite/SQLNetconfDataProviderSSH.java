/*
 * Connects to a device over SSH, logs in with a password and starts the netconf subsystem. The
 * session's streams are wrapped in a Socket so that a NetconfClientChannel can exchange messages
 * over them. Queries run synchronously: executeQuerySync collects the requests every select needs
 * into one map, sends each request once through exchange, and then evaluates each select against
 * the answers. executeQuery reports the same call through a callback. The connection opened in the
 * constructor is closed on a refused login, on any failure while the subsystem starts, and by
 * close.
 */
package hmi.network.sql_lite;

import com.google.gwt.core.shared.GwtIncompatible;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.Session;

import hmi.dom.base.XmlDocHelper;
import hmi.network.base.utils.AuthenticationScheme;
import hmi.network.mib.table.DataMessage;
import hmi.network.mib.table.MibMessage;
import hmi.network.mib.table.Request;
import hmi.network.mib.table.RequestCallback;
import hmi.network.mib.table.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Netconf over SSH: the netconf subsystem of an SSH session carries the messages. A select over
 * {@code httppost(url, '<rpc ...>')} sends the rpc and reads the reply into the column "content".
 */
@GwtIncompatible
class SQLNetconfDataProviderSSH extends SQLDataProviderAdapter {

    /**
     * The client's hello, which offers only the base 1.0 capability. It is sent once, in the
     * constructor, before any query.
     */
    private static final String HELLO = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<hello xmlns=\"urn:ietf:params:xml:ns:netconf:base:1.0\"><capabilities>"
            + "<capability>urn:ietf:params:netconf:base:1.0</capability></capabilities></hello>";

    private final Connection connection;
    private final NetconfClientChannel channel;

    /**
     * Logs in with the user's password, opens the netconf subsystem and exchanges the hellos.
     */
    SQLNetconfDataProviderSSH(InetSocketAddress address, AuthenticationScheme authenticationScheme, XmlDocHelper xmlHelper)
            throws IOException, SQLException {
        super(xmlHelper);
        connection = new Connection(address.getHostString(), address.getPort());
        connection.connect();
        // A refused login closes the connection before throwing, because the caller of a failed
        // constructor never gets an object it could close. 28000 is the SQLSTATE class for an
        // invalid authorization specification.
        if (!connection.authenticateWithPassword(authenticationScheme.getUserName(), new String(authenticationScheme.getPassword()))) {
            connection.close();
            throw new SQLInvalidAuthorizationSpecException("", "28000");
        }
        try {
        Session session = connection.openSession();
        session.startSubSystem("netconf");
        // This Socket is never connected. It only hands the session's stdout to the channel as
        // input and its stdin as output, and closing it closes the session.
        channel = new NetconfClientChannel(new Socket() {
            @Override
            public InputStream getInputStream() {
                return session.getStdout();
            }

            @Override
            public OutputStream getOutputStream() {
                return session.getStdin();
            }

            @Override
            public synchronized void close() {
                session.close();
            }
        });
        exchange(HELLO);
        } catch (IOException | SQLException | RuntimeException e) {
            connection.close();
            throw e;
        }
    }

    private NetconfResultSet exchange(String message) throws SQLException {
        // The callback stores either the reply message or the exception here, and element 0
        // decides between returning a result and throwing.
        List<Object> reply = new ArrayList<>();
        // the channel answers on this thread, before send returns
        channel.send(new DataMessage(message.getBytes(StandardCharsets.UTF_8)), new RequestCallback() {
            @Override
            public void onResponseReceived(Request request, Response response) {
                reply.add(response.getMibMessage());
            }

            @Override
            public void onError(Request request, Exception exception) {
                reply.add(exception);
            }
        });
        if (reply.get(0) instanceof Exception) {
            throw castException((Exception) reply.get(0));
        }
        return new NetconfResultSet((MibMessage) reply.get(0));
    }

    @Override
    public boolean supportsSyncAccess() {
        return true;
    }

    /**
     * Synchronized so that the exchanges of concurrent queries don't interleave on the single
     * channel.
     */
    @Override
    public synchronized List<NavigableResultSet> executeQuerySync(List<SelectStmt> selectList) throws SQLException {
        // Requests are map keys, so selects that need the same request share one exchange. The
        // TreeMap sends them in key order.
        Map<Key, RequestData> requestMap = new TreeMap<>();
        for (SelectStmt selectStmt : selectList) {
            createSingleQueryRequest(mib, selectStmt, requestMap);
        }
        for (Map.Entry<Key, RequestData> request : requestMap.entrySet()) {
            // Each key is an HTTPRequestKey, and its content (the rpc text) is the message that is
            // sent.
            request.getValue().resultSet = exchange(((HTTPRequestKey) request.getKey()).content);
        }
        List<NavigableResultSet> resultList = new ArrayList<>();
        // Results are added in the order of selectList, one per select.
        for (SelectStmt selectStmt : selectList) {
            resultList.add(evaluateSingleQueryResponse(mib, selectStmt, null, requestMap));
        }
        return resultList;
    }

    @Override
    public void executeQuery(List<SelectStmt> selectList, MibStatement.SelectCB cb) {
        try {
            cb.onOk(executeQuerySync(selectList));
        } catch (SQLException e) {
            cb.onFailure(e);
        }
    }

    @Override
    public void close() {
        connection.close();
    }
}
