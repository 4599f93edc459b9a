package hmi.network.sql_lite;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.dom.base.XmlDocHelper;
import hmi.network.base.callback.AsyncCallback;
import hmi.network.base.utils.AuthenticationScheme;
import hmi.network.base.utils.DatabaseURL;
import hmi.network.http.HttpConstants;
import hmi.network.http.HttpMessage;
import hmi.network.http.trustmanager.TrustAllManager;
import hmi.network.http.tunnel.HttpClientChannel;
import hmi.network.http.tunnel.HttpTunnelMessage;
import hmi.network.mib.Mib;
import hmi.network.mib.MibLoader;
import hmi.network.mib.MibUtils;
import hmi.network.mib.MibXmlResource;
import hmi.network.mib.table.ClientChannel;
import hmi.network.mib.table.ClientChannelAdapter;
import hmi.network.snmp.MultiChannelHandler;
import hmi.network.table.snmp.CommandRequesterChannel;
import hmi.network.table.snmp.NativeSnmpClientAuthenticator;
import hmi.network.table.snmp.SnmpOverHttpChannel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * A connection to one data source, named by a URL {@code jdbc:<kind>:<transport>://host[:port][?key=value&...]}:
 * <ul>
 * <li>{@code jdbc:mops:http://h:p} (or https): MOPS, login with the MOPS session;</li>
 * <li>{@code jdbc:snmp:udp://h:p?snmpVersion=1&snmpCommunity=public}: SNMP;</li>
 * <li>{@code jdbc:http:http://h:p}: HTTP (Restconf) with Basic authentication;</li>
 * <li>{@code jdbc:jsonrpc:http://h:p}: JSON-RPC with Basic authentication;</li>
 * <li>{@code jdbc:snmpoverhttp:http://h:p}: SNMPv3 tunnelled over HTTP;</li>
 * <li>{@code jdbc:netconf:ssh://h:p}: Netconf over SSH.</li>
 * </ul>
 * The query properties and the info map are handed to the provider.
 */
public class MibConnection {

    private static final String APP_NAME = "SQL";

    /** Views created with CREATE VIEW, by name. */
    final Map<String, Node> viewMap = new HashMap<>();

    private final SQLDataProvider provider;
    private final Mib mib;
    /** Immutable, so the provider and every statement share this one; it reads viewMap as it is at each use. */
    private final SQLTransformer sqlProcessor;

    MibConnection(SQLDataProvider provider, Mib mib, MibUtils.DataResource dataResource, XmlDocHelper xmlHelper) {
        this.provider = provider;
        this.mib = mib;
        sqlProcessor = new SQLTransformer(mib, dataResource, viewMap, xmlHelper);
        // Set before any statement exists, so the provider shares the MIB and transformer of the
        // statements.
        provider.setMib(mib);
        provider.setTransformer(sqlProcessor);
    }

    /**
     * Opens the channel the URL names, logs in and hands the connection to cb.
     *
     * @param info "factory" (a JavaNativeFactory, else the default one), "docHelper" and optional
     *             "mib" (else a MOPS device's /mibs.xml, or the modules the statements name)
     */
    @GwtIncompatible
    public static void getConnection(String url, AuthenticationScheme authenticationScheme, Map info,
            AsyncCallback<MibConnection> cb) {
        try {
            DatabaseURL databaseURL = new DatabaseURL(url);
            Iterator<String> protocol = databaseURL.getProtocolIterator().iterator();
            // Skips the first part, jdbc in the URLs above; its value is not checked.
            protocol.next();
            // A URL without a kind throws NoSuchElementException, which the outer catch hands to
            // cb.
            String kind = protocol.next();
            boolean secure = protocol.hasNext() && HttpConstants.Protocol.HTTPS.isProtocol(protocol.next());
            // A value of another type under "factory" throws ClassCastException, which reaches
            // cb.onFailure.
            JavaNativeFactory factory = info.get("factory") == null ? new JavaNativeFactory() : (JavaNativeFactory) info.get("factory");
            XmlDocHelper docHelper = (XmlDocHelper) info.get("docHelper");
            Mib mib = info.get("mib") == null ? new Mib() : (Mib) info.get("mib");
            // URL query properties override info entries with the same key; keys become strings.
            Map<String, Object> propInfo = new HashMap<>(info);
            databaseURL.getProperties().forEach((k, v) -> propInfo.put(k.toString(), v));

            ClientChannelAdapter channel;
            ClientChannel.SessionHandler sessionHandler;
            SQLDataProvider provider;
            switch (kind) {
                case "snmp":
                    // 161 is used when the URL names no port.
                    channel = factory.createSnmpChannel(address(databaseURL, 161));
                    sessionHandler = new NativeSnmpClientAuthenticator(channel);
                    provider = new SQLSnmpDataProvider(channel, null, propInfo, docHelper);
                    break;
                case "netconf":
                    // 830 when no port is named. Netconf needs neither a channel nor a login here,
                    // uses no factory or info properties and loads no /mibs.xml.
                    provider = new SQLNetconfDataProviderSSH(address(databaseURL, 830), authenticationScheme, docHelper);
                    cb.onSuccess(new MibConnection(provider, mib, new MibXmlResource(mib.getNameMapper()), docHelper));
                    return;
                default:
                    // The socket is connected here, before the inner switch looks at the kind.
                    HttpClientChannel httpChannel = factory.createHttpChannel(address(databaseURL, secure
                            ? HttpConstants.Protocol.HTTPS.getStandardPort() : HttpConstants.Protocol.HTTP.getStandardPort()), secure);
                    channel = httpChannel;
                    switch (kind) {
                        case "mops":
                            sessionHandler = new MopsClientAuthenticator(httpChannel, authenticationScheme, APP_NAME);
                            provider = new SQLAsyncMopsDataProvider(httpChannel, httpChannel, docHelper, propInfo);
                            break;
                        case "http":
                            sessionHandler = new BasicClientAuthenticator(authenticationScheme);
                            provider = new SQLAsyncHttpDataProvider(httpChannel, docHelper, propInfo);
                            break;
                        case "jsonrpc":
                            sessionHandler = new BasicClientAuthenticator(authenticationScheme);
                            provider = new SQLSyncJsonRpcDataProvider(httpChannel, docHelper, propInfo);
                            break;
                        case "snmpoverhttp":
                            sessionHandler = new SnmpOverHttpClientAuthenticator(httpChannel, authenticationScheme);
                            // SNMP requests go through snmpChannel, while login and session go
                            // through httpChannel.
                            SnmpOverHttpChannel snmpChannel = new SnmpOverHttpChannel(httpChannel);
                            // The v3 user and password come from the same scheme as the HTTP
                            // login.
                            snmpChannel.setUsername(authenticationScheme.getUserName());
                            snmpChannel.setAuthenticationPassword(authenticationScheme.getPassword());
                            provider = new SQLSnmpDataProvider(snmpChannel, httpChannel, propInfo, docHelper);
                            break;
                        default:
                            throw new SQLFeatureNotSupportedException(url);
                    }
            }
            // The handler is attached before login starts the session.
            channel.setSessionHandler(sessionHandler);
            // An effectively final copy for the anonymous callback; provider is assigned in
            // several branches.
            SQLDataProvider connectionProvider = provider;
            // Only a MOPS connection without an info "mib" loads the device's modules; other kinds
            // keep the given or an empty Mib.
            boolean loadMibs = kind.equals("mops") && info.get("mib") == null;
            sessionHandler.login(new AsyncCallback<Map<String, String>>() {
                @Override
                public void onSuccess(Map<String, String> result) {
                    try {
                        if (loadMibs) {
                            // the device describes its MIB modules in /mibs.xml
                            new MibLoader(mib).loadXML(new ByteArrayInputStream(channel.sendAndReceive(
                                    new HttpTunnelMessage(HttpMessage.Method.GET, "/mibs.xml")).getData()));
                        }
                        // The connection is made only after login and the optional MIB load
                        // succeed.
                        cb.onSuccess(new MibConnection(connectionProvider, mib, new MibXmlResource(mib.getNameMapper()), docHelper));
                    } catch (Exception e) {
                        // A failed /mibs.xml load reaches cb as a failure, not as a thrown
                        // exception.
                        cb.onFailure(e);
                    }
                }

                @Override
                public void onFailure(Exception caught) {
                    cb.onFailure(caught);
                }
            });
        } catch (Exception e) {
            // Every setup failure, from a bad URL to a failed connect, goes to cb; this method
            // itself throws nothing.
            cb.onFailure(e);
        }
    }

    private static InetSocketAddress address(DatabaseURL url, int defaultPort) {
        // getPort is null when the URL names no port.
        return new InetSocketAddress(url.getHost(), url.getPort() == null ? defaultPort : url.getPort());
    }

    public MibStatement createStatement() {
        return new MibStatement(this, provider, sqlProcessor);
    }

    SQLTransformer getSQLProcessor() {
        return sqlProcessor;
    }

    public Mib getMib() {
        return mib;
    }

    /**
     * Opens the channels of a connection in this JVM: UDP for SNMP, TCP or TLS sockets for HTTP.
     */
    @GwtIncompatible
    public static class JavaNativeFactory {

        private final int timeout;
        private final int retries;
        private final MultiChannelHandler channelHandler;

        /** 2 s timeout, 3 retries, and a channel handler of each connection's own. */
        public JavaNativeFactory() {
            this(2000, 3, null);
        }

        /**
         * @param timeout        timeout in milliseconds of an SNMP request and of a socket connect
         * @param retries        retries of an SNMP request
         * @param channelHandler the UDP handler all SNMP channels of this factory share
         */
        public JavaNativeFactory(int timeout, int retries, MultiChannelHandler channelHandler) {
            this.timeout = timeout;
            this.retries = retries;
            this.channelHandler = channelHandler;
        }

        CommandRequesterChannel createSnmpChannel(InetSocketAddress address) throws IOException {
            return channelHandler == null ? new CommandRequesterChannel(address, timeout, retries)
                    : new CommandRequesterChannel(address, timeout, retries, channelHandler);
        }

        HttpClientChannel createHttpChannel(InetSocketAddress address, boolean secure) throws IOException {
            Socket socket;
            if (secure) {
                try {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, new TrustManager[]{new TrustAllManager()}, null);
                    // Created unconnected so that connect below can apply the timeout.
                    socket = sslContext.getSocketFactory().createSocket();
                } catch (GeneralSecurityException e) {
                    throw new IOException(e);
                }
            } else {
                socket = new Socket();
            }
            // The same timeout as SNMP requests, in milliseconds; a failed connect throws
            // IOException to getConnection's catch.
            socket.connect(address, timeout);
            // The channel takes the socket already connected.
            HttpClientChannel channel = new HttpClientChannel();
            channel.setSocket(socket);
            return channel;
        }
    }
}
