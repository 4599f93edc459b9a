package hmi.network.http.tunnel;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.common.concurrent.Scheduler;
import hmi.network.base.callback.AsyncCallback;
import hmi.network.http.HttpMessage;
import hmi.network.mib.table.ClientChannelAdapter;
import hmi.network.mib.table.DataMessage;
import hmi.network.mib.table.LoginException;
import hmi.network.mib.table.MibMessage;
import hmi.network.mib.table.Request;
import hmi.network.mib.table.RequestCallback;
import hmi.network.mib.table.RequestException;
import hmi.network.mib.table.Response;
import hmi.network.mib.table.TransferException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Http ClientChannel implementation for MIB-table exchange between mmi devices.
 * It uses a tunnel protocol for transferring mib messages through existing http/https connections.
 * <br/>
 *
 */
@GwtIncompatible
public class HttpClientChannel extends ClientChannelAdapter
{
    /**
     * Enumeration for different causes for closed connections.
     *
     */
    public enum CloseReason
    {
        /** Unrecoverable error on server */
        ServerError,
        /** local interruption. */
        Interrupted,
        /** Unhandled server message StatusCode. */
        UnhandledStatusCode,
        /** Connection closed during read. */
        ReadError,
        /** Connection closed. */
        Closed,
        /** Logged out. */
        Logout,
        /** Unauthorized request. */
        Unauthorized,
        /** Can not download URI. */
        notFound,
        /** Can not download URI due to HTTP error. */
        HttpError
    }

    /**
     * Listener interface for notifications about connection closed.
     */
    public static interface ConnectionClosedListener
    {
        /**
         * Handle connection closing.
         * @param closeReason the close reason.
         * @param responseStatusCode the optional http response status code.
         * @param optEx the optional exception being cause for closing. May be null if closing is intentional.
         */
        void connectionClosed(CloseReason closeReason, HttpMessage.StatusCode responseStatusCode, Exception optEx);
    }

    /** Default listener implementation doing nothing. */
    private ConnectionClosedListener connectionClosedListener = new ConnectionClosedListener()
    {
        @Override
        public void connectionClosed(CloseReason r, HttpMessage.StatusCode code, Exception ox)
        {
            // nothing here
        }
    };
    /** URIs to use for automatic relogin. */
    private String[] autoReloginUris;
    /**
     * Captured in setSocket only when autoReconnect is already on, so setAutoReconnect(true) must
     * come before setSocket. Otherwise reconnect runs with a null address.
     */
    private InetSocketAddress address;
    private SSLSocketFactory sslSocketFactory;
    
    /**
     * Sets the SSLSocketFactory, needed to reconnect https connections
     * @param factory
     */
    public void setSocketFactory(SSLSocketFactory factory)
    {
        this.sslSocketFactory = factory;
    }

    /**
     * Get the input stream for reading from incoming connection.
     * @return input stream.
     * @throws IOException on IO-errors.
     */
    public InputStream getInputStream() throws IOException
    {
        return connection.getInputStream();
    }

    /** @return Address of the remote party. */
    public SocketAddress getRemoteSocketAddress()
    {
        return connection.getRemoteSocketAddress();
    }
    
    /**
     * Get the output stream for writing to the connection
     * @return output stream.
     * @throws IOException on IO-errors.
     */
    public OutputStream getOuptputStream() throws IOException
    {
        return connection.getOutputStream();
    }

    /**
     * Get the connection timeout currently in use.
     * @return timeout in milliseconds.
     * @throws SocketException on socket errors.
     */
    public int getSoTimeout() throws SocketException
    {
        return connection.getSoTimeout();
    }

    /**
     * Set new timeout for the connection.
     * @param timeoutMillis timeout in milliseconds.
     * @throws SocketException on socket errors.
     */
    public void setSoTimeout(int timeoutMillis) throws SocketException
    {
        connection.setSoTimeout(timeoutMillis);
    }

    // Handling of ServerInitiated ConnectionClosed for logout on the device should
    // be done with a connectionClosedListener
    private boolean autoReconnect = false;
    /**
     * Set only by logout and never cleared here. After a logout, every later read failure is
     * reported as Logout instead of ReadError.
     */
    private boolean logoutRequested = false;
    private boolean autoRelogin = false;

    /**
     * Kept so receive can resend the request after a 503.
     */
    private HttpMessage lastSendMessage;
    private Socket connection;

    private static final Logger LOGGER = Logger.getLogger(HttpClientTunnelConstants.LOGGER_NAME);
    private static final String USER_AGENT_VALUE = "WebInterface";
    /**
     * Milliseconds to sleep before resending after a 503.
     */
    private static final int WAITTIME_FOR_SERVICE_UNAVAILABLE = 2000;
    /**
     * Upper bound on reads per receive call. Retries 0 to 2 may answer 503 with a resend. The read
     * at retry 3 is returned as is and reported as ServerError, so at most three resends happen.
     */
    private static final int RETRY_FOR_SERVER_ERROR = 4;
    
    /**
     * Logout closes the socket connection of the http server and sets the flag logoutRequested.
     * A ReadError is handled to call the connectionClosedListener with a Logout Event
     * instead of with CloseReason.ReadError.
     *
     * @throws IOException if failing to close the connection.
     */
    public void logout() throws IOException
    {
        // The flag must be set before the socket closes, so the read that the close breaks is
        // reported as Logout.
        logoutRequested = true;
        closeSocket();
    }

    /** Activates automatic login for given uris with new session from server. */
    @Override
    public void setAutoRelogin(boolean relogin, String ... uris)
    {
        autoRelogin = relogin;
        autoReloginUris = uris;
        // Sorted in place because the relogin checks use Arrays.binarySearch, which needs sorted
        // input. A null uris array throws NullPointerException here.
        Arrays.sort(autoReloginUris);
    }
   
    public void enableSoLinger() throws SocketException
    {
        if ((connection != null) && !connection.isClosed())
        {
            // With linger on, close blocks up to 5 seconds while unsent data is delivered.
            connection.setSoLinger(true, 5);
        }
    }

    /**
     * Responsible to write the given message to the connection.
     * @param completeMsg the message to write.
     * @throws IOException on IO-errors.
     */
    public void write(byte[] completeMsg) throws IOException
    {
        if (connection == null)
        {
            // An IllegalStateException rather than an IOException, so the async send catches it
            // separately. sendAndReceive checks earlier and throws TransferException.
            throw new IllegalStateException("Socket not set");
        }
        try
        {
            connection.getOutputStream().write(completeMsg);
        }
        catch (SocketException ex)
        {
            // With autoReconnect off, the SocketException is rethrown.
            // Other IOExceptions still propagate.
            if (autoReconnect)
            {
                // Only one reconnect and rewrite is tried. A failure here propagates as
                // IOException.
                reconnect();
                connection.getOutputStream().write(completeMsg);
            }
            else
            {
                throw ex;
            }
        }
    }
    /**
     * Receive complete message via the socket connection.
     * It calls receive and handles the reconnect and resend.
     * @return the full message read, null if failed.
     * @throws IOException on IO errors.
     */
    private HttpMessage receive0(MibMessage sendMsg) throws IOException
    {
        // receive returns null after a read failure or logout. With autoReconnect on, the request
        // is resent once on a fresh socket. A second null is returned to the caller.
        HttpMessage received = receive();
        if (autoReconnect && (received == null))
        {
            reconnect();
            // send sets the user-agent and host headers again and updates lastSendMessage before
            // the resend.
            send(sendMsg);
            received = receive();
        }
        return received;
    }

    /**
     * Checks the statusCode within the received message and decides where to go next
     * @return receivedMsg
     */
    public HttpMessage receive()
    {
        HttpMessage receivedMsg = null;
        for (int retry = 0; retry < RETRY_FOR_SERVER_ERROR; retry++)
        {
            try
            {
                LOGGER.log(Level.FINEST, "Wait for message");
                receivedMsg = new HttpMessage(connection.getInputStream());
                LOGGER.log(Level.FINEST, "Received message, {0}", receivedMsg);
                // Checked after the read but before the status switch, so the last allowed message
                // is never inspected. The listener gets ServerError even if that message is 200.
                if (retry + 1 == RETRY_FOR_SERVER_ERROR)
                {
                    connectionClosedListener.connectionClosed(CloseReason.ServerError, null, null);
                    break;
                }
                switch (receivedMsg.getStatusCode())
                {
                    // These statuses, and 401 and 404 below, are returned to the caller without a
                    // retry.
                    case ST_SERV_ERR_INTERNAL_SERVER_ERROR:
                        // fall through
                    case CT_BAD_REQUEST:
                        // fall through
                    case CT_REQUEST_ENTITY_TOO_LARGE:
                        // TODO close connection
                        // fall through
                    case ST_SUCCESS_OK:
                        // all fine
                        // go out of retry loop
                        break;
                    case ST_SERV_ERR_SERVICE_UNAVAILABLE:
                        // retry last request
                        LOGGER.log(Level.FINE, "Service temp not avail, retry request: {0}", receivedMsg.getStatusCode());
                        try
                        {
                            Thread.sleep(WAITTIME_FOR_SERVICE_UNAVAILABLE);
                        }
                        catch (InterruptedException ex)
                        {
                            LOGGER.log(Level.SEVERE, "https reader thread interrupted");
                            connectionClosedListener.connectionClosed(CloseReason.Interrupted, null,
                                    ex);
                        }
                        // Resends the bytes of the message last stored by send or sendAndReceive,
                        // without setting headers again.
                        write(lastSendMessage.getCompleteMsg());
                        // repeat and wait for message
                        receivedMsg = null;
                        break;
                    case CT_UNAUTHORIZED:
                        LOGGER.log(Level.INFO, "Server requests authentication");
                        // just return this message.
                        // go out of retry loop
                        break;
                    case CT_NOT_FOUND:
                        // TODO: improve connection closed handling and remove specific handler methods
                        // send error message to the connectionClosedListener to indicate the real error code
                        connectionClosedListener.connectionClosed(CloseReason.HttpError, HttpMessage.StatusCode.CT_NOT_FOUND, null);
                        // return this message
                        break;
                    // The listener is notified and the message is still returned. The socket is
                    // not closed here.
                    default:
                        LOGGER.log(Level.WARNING, "Received unhandled statusCode, close connection: {0}",
                                receivedMsg.getStatusCode());
                        connectionClosedListener.connectionClosed(CloseReason.UnhandledStatusCode, null, null);
                        break;
                }
            }
            catch (IOException ex)
            {
                LOGGER.log(Level.FINEST, "IOException: {0}", ex.toString());
                // logout closes the socket so a blocked read fails. The flag tells that case apart
                // from a real read error.
                if (logoutRequested)
                {
                    connectionClosedListener.connectionClosed(CloseReason.Logout, null, null);
                    break;
                }
                else
                {
                    connectionClosedListener.connectionClosed(CloseReason.ReadError, null, ex);
                    break;
                }
            }
            // Only a 503 leaves receivedMsg null, so any other message ends the loop.
            if (receivedMsg != null)
            {
                break;
            }
        }
        return receivedMsg;
    }

    // -------------------------------------------------------------------

    /**
     * Set the connection to use for communication.
     * @param socket the socket to use.
     * @throws IOException on IO-errors.
     */
    public void setSocket(Socket socket) throws IOException
    {
        this.connection = socket;
        if (autoReconnect)
        {
            address = (InetSocketAddress) connection.getRemoteSocketAddress();
        }
    }

    /**
     * Set listener for connection closed events.
     * @param listener the listener to call.
     */
    public void setConnectionClosedListener(ConnectionClosedListener listener)
    {
        this.connectionClosedListener = listener;
    }

    /**
     * Sends the given sendMessage asynchronously by sending receiving a response as callback or an error otherwise
     * 
     * @param sendMessage the message to send
     * @param requestCallback the callback to call either on sucess or failure.
     */
    @Override
    public void send(final MibMessage sendMessage, final RequestCallback requestCallback)
    {
        // The whole blocking send and receive runs on the scheduler, and the callback is called
        // from there.
        Scheduler.get().scheduleDeferred(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // A message that is not an HttpTunnelMessage fails here with a
                    // ClassCastException, which none of the catch blocks below handle.
                    HttpTunnelMessage tunnelMsg = (HttpTunnelMessage) sendMessage;
                    HttpClientChannel.this.send(sendMessage);
                    HttpMessage received = HttpClientChannel.this.receive0(sendMessage);
                    if (received == null)
                    {
                        throw new IOException("No response received");
                    }

                    if (received.getStatusCode() == HttpMessage.StatusCode.ST_SUCCESS_OK)
                    {
                        requestCallback.onResponseReceived(new Request(sendMessage), new Response(new HttpTunnelMessage(received)));
                    }
                    else if ((received.getStatusCode() == HttpMessage.StatusCode.CT_UNAUTHORIZED) && autoRelogin)
                    {
                        // Exact match against the sorted autoReloginUris. Any other URI answered
                        // with 401 fails with a RequestException.
                        if (Arrays.binarySearch(autoReloginUris, tunnelMsg.getRequestURI()) >= 0)
                        {
                            login(new AsyncCallback<Map<String, String>>()
                            {
                                @Override
                                public void onFailure(Exception e)
                                {
                                    LOGGER.log(Level.FINE, "automatic relogin failed");
                                    requestCallback.onError(new Request(sendMessage), e);
                                }

                                @Override
                                public void onSuccess(Map<String, String> result)
                                {
                                    LOGGER.log(Level.FINE, "automatic relogin successful");
                                    // After a successful login, the original request is sent again
                                    // with the same callback.
                                    HttpClientChannel.this.sendRequest(sendMessage, requestCallback);
                                }
                            });
                        }
                        else
                        {
                            requestCallback.onError(new Request(sendMessage), new RequestException(received.getStatusCode().intValue()));
                        }
                    }
                    else
                    {
                        requestCallback.onError(new Request(sendMessage), new RequestException(received.getStatusCode().intValue()));
                    }
                }
                catch (IOException e)
                {
                    requestCallback.onError(new Request(sendMessage), e);
                }
                catch (IllegalStateException e)
                {
                    requestCallback.onError(new Request(sendMessage), e);
                }
            }
        });
    }

    /**
     * Write message to connection.
     * @param mibMsg the message to send.
     * @throws IOException on IO errors.
     * @throws ClassCastException when no HttpMessage used
     */
    private void send(MibMessage mibMsg) throws IOException
    {
        // The cast comes before the null check, so a wrong message type fails even when no socket
        // is set.
        HttpMessage sendMsg = (HttpMessage) mibMsg;
        if (connection == null)
        {
            throw new IllegalStateException("Socket not set");
        }
        
        sendMsg.setRequestProperty("user-agent", USER_AGENT_VALUE);
        // getHostString gives the host name or literal address without a reverse lookup.
        sendMsg.setRequestProperty("host", ((InetSocketAddress) connection.getRemoteSocketAddress()).getHostString());
        lastSendMessage = sendMsg;
        
        // Decoded with the platform charset, and the whole message, body included, is logged at
        // FINE.
        LOGGER.log(Level.FINE, "send: {0}", new String(sendMsg.getCompleteMsg()));
        write(sendMsg.getCompleteMsg());
    }

    @Override
    public void close() throws Exception
    {
        super.close();
        // The base channel closes first, then the socket.
        closeSocket();
    }
    
    /**
     * Closes the active connection.
     * 
     * @throws IOException
     */
    public void closeSocket() throws IOException
    {
        // Safe to call twice. Afterwards write throws IllegalStateException until setSocket is
        // called.
        if (connection != null)
        {
            connection.close();
            connection = null;
        }
    }
    
    @Override
    public MibMessage sendAndReceive(MibMessage sendMsg) throws TransferException
    {
        // Applied before the first send and again after a relogin, so the retried request carries
        // the new session.
        sessionHandler.preRequest(sendMsg);
        HttpMessage httpSendMsg = (HttpMessage) sendMsg;
        if (connection == null)
        {
            throw new TransferException(TransferException.Type.NOT_CONNECTED);
        }
        
        HttpMessage received = null;
        
        // The same headers as in send(MibMessage). Keep both places in step.
        httpSendMsg.setRequestProperty("user-agent", USER_AGENT_VALUE);
        httpSendMsg.setRequestProperty("host", ((InetSocketAddress) connection.getRemoteSocketAddress()).getHostString());
        lastSendMessage = httpSendMsg;
        
        LOGGER.log(Level.FINE, "send: {0}", new String(httpSendMsg.getCompleteMsg()));
        try
        {
            write(httpSendMsg.getCompleteMsg());
        }
        catch (IOException ex)
        {
            throw new TransferException(TransferException.Type.SEND);
        }
        try
        {
            received = receive0(sendMsg);
        }
        catch (IOException ex)
        {
            throw new TransferException(TransferException.Type.RECEIVE, ex);
        }
        if (received == null)
        {
            throw new TransferException(TransferException.Type.RECEIVE);
        }
        switch (received.getStatusCode())
        {
            case ST_SUCCESS_OK:
                // All fine
                break;
            case CT_UNAUTHORIZED:
                // Relogin is tried only once and only for an exact URI match. If the retry is
                // still 401, the code below throws.
                if (autoRelogin && (Arrays.binarySearch(autoReloginUris, httpSendMsg.getRequestURI()) >= 0))
                {
                    try
                    {
                        login();
                    }
                    catch (LoginException ex)
                    {
                        throw new TransferException(TransferException.Type.LOGIN);
                    }
                    sessionHandler.preRequest(sendMsg);
                    lastSendMessage = httpSendMsg;
                    try
                    {
                        write(httpSendMsg.getCompleteMsg());
                    }
                    catch (IOException ex)
                    {
                        throw new TransferException(TransferException.Type.SEND);
                    }
                    try
                    {
                        received = receive0(sendMsg);
                    }
                    catch (IOException ex)
                    {
                        throw new TransferException(TransferException.Type.RECEIVE);
                    }
                    if (received == null)
                    {
                        throw new TransferException(TransferException.Type.RECEIVE);
                    }
                }
                // Reached with 401 also when relogin is off or the URI is not listed.
                if (received.getStatusCode() == HttpMessage.StatusCode.CT_UNAUTHORIZED)
                {
                    throw TransferException.buildHTTPException(HttpMessage.StatusCode.CT_UNAUTHORIZED.intValue());
                }
                break;
            case ST_SERV_ERR_SERVICE_UNAVAILABLE:
                throw TransferException.buildHTTPException(HttpMessage.StatusCode.ST_SERV_ERR_SERVICE_UNAVAILABLE.intValue());
            case CT_TOO_MANY_REQUESTS:
                throw TransferException.buildHTTPException(HttpMessage.StatusCode.CT_TOO_MANY_REQUESTS.intValue());
            // Other statuses, for example 404 or 500, fall through and their content is returned
            // as data.
            default:
                break;
        }
        try
        {
            // A gzip body is already decompressed when the message is read, where a corrupt one
            // fails as RECEIVE; the IOException that getContentData declares is reported as
            // UNCOMPRESS.
            return new DataMessage(received.getContentData());
        }
        catch (IOException ex)
        {
            throw new TransferException(TransferException.Type.UNCOMPRESS);
        }
    }
    
    @Override
    public void close(AsyncCallback cb)
    {
        super.close(new AsyncCallback()
        {

            @Override
            public void onFailure(Exception e)
            {
                cb.onFailure(e);
            }

            @Override
            public void onSuccess(Object result)
            {
                // The socket is closed on the scheduler only after the base close succeeds.
                Scheduler.get().scheduleDeferred(() -> {
                    try
                    {
                        if (connection != null)
                        {
                            connection.close();
                            connection = null;
                        }
                        cb.onSuccess(null);
                    }
                    catch (IOException ex)
                    {
                        cb.onFailure(ex);
                    }
            });
            }
        });
    }

    public boolean isAutoReconnect()
    {
        return autoReconnect;
    }

    public void setAutoReconnect(boolean autoReconnect)
    {
        this.autoReconnect = autoReconnect;
    }

    /**
     * Opens a new socket of the same kind to the saved address. Timeout and linger settings of the
     * old socket are not carried over.
     */
    private void reconnect() throws IOException
    {
        if (connection instanceof SSLSocket)
        {
            if (sslSocketFactory == null)
            {
                // An SSL socket cannot be rebuilt without the factory from setSocketFactory.
                throw new IOException("Cannot do a reconnect for SSLSocket without SSLSocketFactory");
            }
            connection = sslSocketFactory.createSocket();
        }
        else
        {
            connection = new Socket();
        }
        // connect without a timeout blocks until the system gives up.
        connection.connect(address);
    }
}
