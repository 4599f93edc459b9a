/*
 * Logs in, logs out and changes the password against a server over a blocking HTTP client channel,
 * and adds the resulting session key to outgoing requests. A login builds an XML POST to
 * /mops_login, writes it, reads one reply on the same channel under a temporary socket timeout,
 * and turns the status code into a session map or a typed LoginException. The key kept in
 * sessionKey, either from a login reply or copied from the authentication scheme when the scheme
 * already holds one, is what preRequest and the logout message put in the authorization header.
 * The callback variants do the same blocking I/O on the calling thread; some results reach the
 * callback directly and others later through Scheduler.scheduleDeferred.
 */
package hmi.network.sql_lite;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.common.concurrent.Scheduler;
import hmi.dom.base.ValidateException;
import hmi.dom.base.XmlDocHelper;
import hmi.dom.base.XmlJavaDocHelper;
import hmi.network.base.callback.AsyncCallback;
import hmi.network.base.utils.AuthenticationScheme;
import hmi.network.http.HttpMessage;
import hmi.network.http.tunnel.HttpClientChannel;
import hmi.network.mib.table.ClientChannel;
import hmi.network.mib.table.LoginException;
import hmi.network.mib.table.MibMessage;
import hmi.network.mops.MopsAuthenticatorUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;

/**
 * MopsClientAuthenticator
 *
 * based on mops_login, mops_logout
 */
public class MopsClientAuthenticator extends ClientChannel.SessionHandler {

    /** The channel. */
    @GwtIncompatible
    private HttpClientChannel channel;

    /** The Constant USER_AGENT_VALUE. */
    private final static String USER_AGENT_VALUE = "WebInterface";

    /** The doc helper. */
    protected XmlDocHelper docHelper;

    /** The session key. */
    protected String sessionKey;

    /** The authentication scheme. */
    protected AuthenticationScheme authenticationScheme;

    /** The app name. */
    private final String appName;

    /** The properties. */
    private final Map<String, String> properties;

    /** The login timeout. */
    protected Integer loginTimeout;

    /**
     * The logout timeout.
     */
    protected Integer logoutTimeout;

    /**
     * Instantiates a new mops client authenticator.
     *
     * @param channel
     *            the channel
     * @param authenticationScheme
     *            the authentication scheme
     * @param appName
     *            the app name
     * @param properties
     *            the properties
     */
    @GwtIncompatible
    public MopsClientAuthenticator(HttpClientChannel channel,
            AuthenticationScheme authenticationScheme, String appName,
            Map<String, String> properties) {
        // Stores the channel, scheme, app name and properties; the properties map is handed
        // unchanged to the login body builder.
        this.authenticationScheme = authenticationScheme;
        this.channel = channel;
        this.appName = appName;
        this.properties = properties;
    }

    /**
     * Instantiates a new mops client authenticator.
     *
     * @param channel
     *            the channel
     * @param authenticationScheme
     *            the authentication scheme
     * @param appName
     *            the app name
     */
    @GwtIncompatible
    public MopsClientAuthenticator(HttpClientChannel channel,
            AuthenticationScheme authenticationScheme, String appName) {
        this.authenticationScheme = authenticationScheme;
        this.channel = channel;
        this.appName = appName;
        // Without a properties argument, null is what buildLogin receives for properties.
        this.properties = null;
    }

    /**
     * Instantiates a new mops client authenticator.
     *
     * @param authenticationScheme
     *            the authentication scheme
     * @param appName
     *            the app name
     * @param properties
     *            the properties
     */
    protected MopsClientAuthenticator(AuthenticationScheme authenticationScheme, String appName,
            Map<String, String> properties) {
        // Takes no channel argument and leaves channel unassigned, while the login, logout and
        // password-change methods all read from it.
        this.authenticationScheme = authenticationScheme;
        this.appName = appName;
        this.properties = properties;
    }

    @Override
    public void preRequest(final MibMessage mibMsg) {
        // Uses whatever key is held now; before any login sessionKey is null, and Java string
        // concatenation then makes the header value "Mops null".
        preRequest(mibMsg, getSessionKey());
    }

    /**
     * This method manipulates the HttpMessage to meet the authentication prerequisites.
     *
     * @param mibMsg
     *            the encoded mib request message which prerequest should be prepared
     * @param sessionKey
     *            the session-key for this client connection.
     */
    protected final void preRequest(final MibMessage mibMsg, final String sessionKey) {
        LOGGER.fine("Authentication message with session-key");
        // The message must actually be an HttpMessage, otherwise the cast throws
        // ClassCastException.
        addAuthorizationHeader((HttpMessage) mibMsg, sessionKey);
    }

    /**
     * Adds the authorization header.
     *
     * @param sendMsg
     *            the send msg
     * @param sessionKey
     *            the session key
     */
    private void addAuthorizationHeader(final HttpMessage sendMsg, final String sessionKey) {
        // The value is the word Mops, one space, then the key; a key "abc" gives the header value
        // "Mops abc".
        sendMsg.setRequestProperty("authorization", "Mops " + sessionKey);
    }

    @Override
    @GwtIncompatible
    public Map<String, String> login() throws LoginException {

        // The doc helper must exist before doLogin because both building the request body and
        // parsing the reply use it; when the scheme already carries a key, no request is sent.
        initJavaDocHelper();
        return authenticationScheme.getSessionKey() != null ? buildSessionMap() : doLogin();
    }

    @Override
    @GwtIncompatible
    public void login(final AsyncCallback<Map<String, String>> callback) {
        if (authenticationScheme.getSessionKey() != null) {
            // Reusing a key from the scheme calls the callback at once, not deferred, and needs no
            // doc helper since nothing is parsed.
            callback.onSuccess(buildSessionMap());
        } else {
            initJavaDocHelper();
            try {
                // in MopsClientAuthenticator successful login is already returned by
                // deferredCommand, any failure on login will be reported by exception
                final SortedMap<String, String> result = doLogin();
                Scheduler.get().scheduleDeferred(() -> callback.onSuccess(result));

            } catch (LoginException loginEx) {
                // Failures are also deferred, so both outcomes of a network login reach the
                // callback after this method has returned.
                sendOnFailureDeferred(callback, loginEx);
            }
        }
    }

    /**
     * Builds the session map with existing session-key.
     *
     * @return the map
     */
    private Map<String, String> buildSessionMap() {
        final Map<String, String> m = new TreeMap<>();
        // Copying the key into sessionKey lets preRequest and logout use it; this map holds only
        // "session-key", unlike buildMap, which also adds authType and role.
        sessionKey = authenticationScheme.getSessionKey();
        m.put("session-key", authenticationScheme.getSessionKey());
        if (authenticationListener != null) {
            authenticationListener.afterLogin(m);
        }
        return m;
    }

    /**
     * Inits the java doc helper.
     */
    @GwtIncompatible
    private void initJavaDocHelper() {
        // Created once and reused by later calls.
        if (docHelper == null) {
            docHelper = new XmlJavaDocHelper();
        }
    }

    @Override
    public final void setLoginTimeout(final int loginTimeout) {

        // Kept as Integer so that null can mean "leave the channel's socket timeout unchanged
        // during login".
        this.loginTimeout = loginTimeout;
    }

    @Override
    public final void setLogoutTimeout(final Integer logoutTimeout) {

        // When null, the logout reply is read with whatever timeout the channel already has.
        this.logoutTimeout = logoutTimeout;
    }

    /**
     * Do login.
     *
     * @return the sorted map
     * @throws LoginException
     *             the login exception
     */
    @GwtIncompatible
    private SortedMap<String, String> doLogin() throws LoginException {

        final HttpMessage loginMsg = buildLoginMessage();
        // The host header comes from the remote address's host string, so the remote address must
        // be an InetSocketAddress or the cast fails.
        loginMsg.setRequestProperty("host", ((InetSocketAddress) channel.getRemoteSocketAddress()).getHostString());

        final byte[] completeMsg = loginMsg.getCompleteMsg();

        LOGGER.log(Level.FINEST, "Send login message");

        try {
            channel.write(completeMsg);
        } catch (final IOException ex) {
            // A write failure becomes a SEND LoginException; the IOException itself is not
            // attached.
            throw new LoginException(LoginException.Type.SEND);
        }
        LOGGER.log(Level.FINE, "successfully send login message");

        // The current timeout is saved before any change so the finally block can restore it on
        // every exit path.
        int timeoutMillis;
        try {
            // store timeout value for socket configuration
            timeoutMillis = channel.getSoTimeout();
        } catch (final SocketException ex) {
            throw new LoginException(LoginException.Type.SOCKET_CONFIGURE_ERROR);
        }

        try {
            if (loginTimeout != null) {
                try {
                    channel.setSoTimeout(loginTimeout);
                } catch (final SocketException ex) {
                    throw new LoginException(LoginException.Type.SOCKET_CONFIGURE_ERROR);
                }
            }

            final HttpMessage receivedMsg;
            try {
                // Reads exactly one reply from the input stream; a read error or a timeout raised
                // as IOException becomes a RECEIVE failure.
                receivedMsg = new HttpMessage(channel.getInputStream());
            } catch (final IOException ex) {
                throw new LoginException(LoginException.Type.RECEIVE);
            }

            // A reply with null content is taken as the server closing the connection, so the
            // socket is closed before the RECEIVE failure is thrown.
            if (receivedMsg.getContent() == null) {
                // connection was closed from server side without login message
                closeFromLoginProcedure();
                throw new LoginException(LoginException.Type.RECEIVE);
            }

            switch (receivedMsg.getStatusCode()) {

                case ST_SUCCESS_OK:
                    LOGGER.log(Level.FINER, "Received HTTP content for login");
                    final MopsAuthenticatorUtils.LoginResponse response;
                    try {
                        // The body bytes are decoded with the platform default charset; a parse
                        // error and a validation error map to different LoginException types.
                        response = MopsAuthenticatorUtils.parseLoginOk(docHelper,
                                new String(receivedMsg.getContent()));

                    } catch (final hmi.dom.base.ParseException pe) {
                        throw new LoginException(LoginException.Type.RESPONSE_PARSE_ERROR);
                    } catch (final ValidateException ve) {
                        throw new LoginException(LoginException.Type.LOGIN_RESPONSE_VALIDATE_ERROR);
                    }

                    // The key is stored before the listener runs, so getSessionKey already returns
                    // the new key inside afterLogin.
                    sessionKey = response.getSessionKey();
                    LOGGER.log(Level.FINE, "New session-key received");
                    if (authenticationListener != null) {
                        // buildMap runs twice, so the listener and the caller get separate maps
                        // with equal entries.
                        authenticationListener.afterLogin(buildMap(response));
                    }
                    return buildMap(response);

                case CT_UNAUTHORIZED:
                    // An empty unauthorized body skips parsing and ends in AUTHORIZATION_FAILED; a
                    // non-empty one that asks for a password change throws PW_CHANGE_REQUESTED,
                    // which the catch clauses below do not catch because it is a LoginException.
                    if (receivedMsg.getContent().length != 0) {

                        final boolean pwChange;
                        try {
                            pwChange = MopsAuthenticatorUtils.parsePasswordChangeRequest(docHelper,
                                    new String(receivedMsg.getContent()));
                            if (pwChange) {
                                throw new LoginException(LoginException.Type.PW_CHANGE_REQUESTED);
                            }
                        } catch (final hmi.dom.base.ParseException pe) {
                            throw new LoginException(LoginException.Type.RESPONSE_PARSE_ERROR);
                        } catch (final ValidateException ve) {
                            throw new LoginException(LoginException.Type.LOGIN_RESPONSE_VALIDATE_ERROR);
                        }
                    }
                    throw new LoginException(LoginException.Type.AUTHORIZATION_FAILED);

                default:
                    // Any other status is passed on as its number, for example 500 gives
                    // buildHttpException(500).
                    throw LoginException.buildHttpException(receivedMsg.getStatusCode().intValue());
            }

        } finally {
            try {
                // The saved timeout is restored even when loginTimeout was never applied; if
                // restoring throws, its SOCKET_CONFIGURE_ERROR replaces any exception already
                // leaving the try block, as Java finally semantics require.
                channel.setSoTimeout(timeoutMillis);
            } catch (final SocketException ex) {
                throw new LoginException(LoginException.Type.SOCKET_CONFIGURE_ERROR);
            }
        }

    }

    /**
     * Send on failure deferred.
     *
     * @param callback
     *            the callback
     * @param e
     *            the e
     */
    private void sendOnFailureDeferred(final AsyncCallback<Map<String, String>> callback,
            final Exception e) {
        Scheduler.get().scheduleDeferred(() -> callback.onFailure(e));
    }

    @Override
    @GwtIncompatible
    public void close(final AsyncCallback callback) {
        // Logout reuses the current session key and builds the host header the same way as login.
        final HttpMessage logoutMsg = buildLogoutMessage(getSessionKey());
        logoutMsg.setRequestProperty("host", ((InetSocketAddress) channel.getRemoteSocketAddress()).getHostString());
        final byte[] completeMsg = logoutMsg.getCompleteMsg();

        LOGGER.log(Level.FINEST, "Send logout message");

        try {
            channel.write(completeMsg);
        } catch (final IOException ioe) {
            // Send failures are reported to the callback at once, not deferred, and the cause is
            // attached.
            callback.onFailure(new LogoutException(LogoutException.Type.SEND, ioe));
            return;
        }

        LOGGER.log(Level.FINEST, "ok, successfully send logout message");

        if (logoutTimeout != null) {
            try {
                channel.setSoTimeout(logoutTimeout);
            } catch (final SocketException ex) {
                // A failure to set the logout timeout is reported with the RECEIVE type.
                callback.onFailure(new LogoutException(LogoutException.Type.RECEIVE));
                return;
            }
        }
        // Only a null reply counts as a failed logout; any non-null reply, whatever its status
        // code, leads to onSuccess(null).
        final HttpMessage receivedMsg = channel.receive();
        LOGGER.log(Level.FINEST, "Received response for logout:\n {0}", receivedMsg);
        Scheduler.get().scheduleDeferred(() -> {
            if (receivedMsg == null) {
                callback.onFailure(new LogoutException(LogoutException.Type.RECEIVE));
            } else {
                callback.onSuccess(null);
            }
        });
    }

    @Override
    @GwtIncompatible
    public void close() throws LogoutException {
        // Unlike the callback variant, a send failure or a timeout configuration failure here
        // returns silently; only a null reply throws.
        final HttpMessage logoutMsg = buildLogoutMessage(getSessionKey());
        logoutMsg.setRequestProperty("host", ((InetSocketAddress) channel.getRemoteSocketAddress()).getHostString());
        final byte[] completeMsg = logoutMsg.getCompleteMsg();

        LOGGER.log(Level.FINEST, "Send logout message");

        try {
            channel.write(completeMsg);
        } catch (final IOException ioe) {
            return;
        }

        LOGGER.log(Level.FINEST, "ok, successfully send logout message");

        if (logoutTimeout != null) {
            try {
                channel.setSoTimeout(logoutTimeout);
            } catch (final SocketException ex) {
                return;
            }
        }
        final HttpMessage receivedMsg = channel.receive();
        LOGGER.log(Level.FINEST, "Received response for logout:\n {0}", receivedMsg);
        if (receivedMsg == null) {
            throw new LogoutException(LogoutException.Type.RECEIVE);
        }
    }

    @Override
    @GwtIncompatible
    public void pwChange(final String newPassword, final AsyncCallback callback) {
        // The doc helper is needed both to build the request body and to parse the reply.
        initJavaDocHelper();
        final HttpMessage pwChangeMsg = buildPasswordChangeMessage(newPassword);
        pwChangeMsg.setRequestProperty("host", ((InetSocketAddress) channel.getRemoteSocketAddress()).getHostString());
        final byte[] completeMsg = pwChangeMsg.getCompleteMsg();

        LOGGER.log(Level.FINEST, "Send pwChange message");

        try {
            channel.write(completeMsg);
        } catch (final IOException ex) {
            // The raw IOException is passed to the callback, not wrapped in a LoginException.
            callback.onFailure(ex);
            return;
        }

        LOGGER.log(Level.FINE, "successfully send pwChange message");

        // No dedicated timeout is applied here, so the read uses the channel's current socket
        // timeout.
        final HttpMessage receivedMsg = channel.receive();
        LOGGER.log(Level.FINEST, "Received response for pwChange:\n {0}", receivedMsg);
        if (receivedMsg == null) {
            callback.onFailure(new LoginException(LoginException.Type.RECEIVE));
            return;
        }

        // Every callback call in this switch is direct: an OK reply that parses to true succeeds,
        // false gives AUTHORIZATION_FAILED, parse or validation errors give RESPONSE_PARSE_ERROR,
        // and any other status is turned into a numeric HTTP exception.
        switch (receivedMsg.getStatusCode()) {
            case ST_SUCCESS_OK:
                try {
                    if (MopsAuthenticatorUtils.parsePasswordChangeResponse(docHelper,
                            new String(receivedMsg.getContent()))) {
                        callback.onSuccess(null);
                    } else {
                        LOGGER.fine("GwtHttpClientChannel.sendRequest (onResponseReceived) pw change failed");
                        callback.onFailure(new LoginException(LoginException.Type.AUTHORIZATION_FAILED));
                    }
                } catch (hmi.dom.base.ParseException | ValidateException ex) {
                    LOGGER.fine("GwtHttpClientChannel.sendRequest (onResponseReceived) invalid content");
                    callback.onFailure(new LoginException(LoginException.Type.RESPONSE_PARSE_ERROR));
                }
                break;
            default:
                callback.onFailure(LoginException.buildHttpException(receivedMsg.getStatusCode().intValue()));
                break;
        }

    }

    /**
     * Builds the login message.
     *
     * @return the http message
     */
    protected final HttpMessage buildLoginMessage() {
        // The body combines the scheme's user name, its password characters made into a String,
        // the app name and the properties; getBytes encodes it with the platform default charset.
        final HttpMessage msg = HttpMessage.buildRequestMessage(HttpMessage.Method.POST, "/mops_login");
        msg.setRequestProperty("accept", "application/xml");
        msg.setRequestProperty("content-type", "application/xml");
        msg.setRequestProperty("user-agent", USER_AGENT_VALUE);
        msg.setRequestProperty("connection", "Keep-Alive");
        msg.setRequestProperty("cache-control", "no-cache");
        msg.setContent(MopsAuthenticatorUtils
                .buildLogin(docHelper, authenticationScheme.getUserName(), new String(authenticationScheme.getPassword()),
                        appName, properties)
                .getBytes());
        return msg;
    }

    /**
     * Builds the logout message.
     *
     * @param sessionKey
     *            the session key
     * @return the http message
     */
    protected HttpMessage buildLogoutMessage(final String sessionKey) {
        // Logout carries no body and no accept or content-type headers; the authorization header
        // is what identifies the session.
        final HttpMessage msg = HttpMessage.buildRequestMessage(HttpMessage.Method.POST, "/mops_logout");
        addAuthorizationHeader(msg, sessionKey);
        msg.setRequestProperty("user-agent", USER_AGENT_VALUE);
        msg.setRequestProperty("connection", "Keep-Alive");
        msg.setRequestProperty("cache-control", "no-cache");

        return msg;
    }

    /**
     * Builds the password change message.
     *
     * @param newPassword
     *            the new password
     * @return the http message
     */
    protected HttpMessage buildPasswordChangeMessage(final String newPassword) {
        // The body carries both the scheme's current password and the new one; this method does
        // not update the password stored in the scheme.
        final HttpMessage msg = HttpMessage.buildRequestMessage(HttpMessage.Method.POST, "/mops_changePassword");
        msg.setRequestProperty("accept", "application/xml");
        msg.setRequestProperty("content-type", "application/xml");
        msg.setRequestProperty("user-agent", USER_AGENT_VALUE);
        msg.setRequestProperty("connection", "Keep-Alive");
        msg.setRequestProperty("cache-control", "no-cache");
        msg.setContent(MopsAuthenticatorUtils
                .buildPasswordChange(docHelper, authenticationScheme.getUserName(),
                        new String(authenticationScheme.getPassword()), newPassword)
                .getBytes());
        return msg;
    }

    /**
     * Close from login procedure.
     */
    @GwtIncompatible
    private void closeFromLoginProcedure() {
        try {
            // An IOException while closing is ignored so that the caller sees the RECEIVE failure
            // that follows, not a close error.
            channel.closeSocket();
        } catch (final IOException ioe) {
            // do not handle exceptions at this point
        }
    }

    /**
     * Gets the session key.
     *
     * @return the session key
     */
    protected final String getSessionKey() {
        return sessionKey;
    }

    /**
     * Builds the map.
     *
     * @param response
     *            the response
     * @return the sorted map
     */
    protected final SortedMap<String, String> buildMap(final MopsAuthenticatorUtils.LoginResponse response) {
        // TreeMap keeps keys in String order, so iteration always yields authType, role, then
        // session-key, since 'a' < 'r' < 's'.
        final SortedMap<String, String> map = new TreeMap<>();
        map.put("authType", response.getAuthType());
        map.put("role", response.getRole());
        map.put("session-key", response.getSessionKey());
        return map;
    }
}
