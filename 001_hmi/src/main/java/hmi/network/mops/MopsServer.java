package hmi.network.mops;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.dom.base.XmlDocHelper;
import hmi.network.http.HttpMessage;
import hmi.network.http.cors.CORSResourceSharingPolicy;
import hmi.network.http.cors.CORSResponseFilter;
import hmi.network.http.tunnel.Authenticator;
import hmi.network.http.tunnel.HttpServerChannel;
import hmi.network.mib.Mib;
import hmi.network.mib.MibSerializer;
import hmi.network.mib.NameMapper;
import hmi.network.mib.table.CommandResponderModel;
import hmi.network.mib.table.MibTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.xml.transform.stream.StreamResult;

/**
 * Mini SNMP like SOAP Server implementation
 */
@GwtIncompatible
public class MopsServer
{
    public static interface OnAcceptHandler
    {
        void onAccept(MopsResponderModel responder);
    }

    public static interface OnNewWorker
    {
        void beforeRun(HttpServerChannel newWorkerThread);
    }

    /*
     * Authenticated AEAD cipher suites, enabled on the secure socket when no PKI is used.
     * The server certificate comes from the key store configured for the default SSL context.
     */
    private final String[] enabledCipherSuites = { "TLS_AES_256_GCM_SHA384", "TLS_AES_128_GCM_SHA256",
            "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384", "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384", "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256" };

    private final XmlDocHelper docHelper;
    private final List<MibTable> tableList;
    private final ThreadGroup group = new ThreadGroup("MopsServer");
    private final Mib mib;
    private boolean usePKI = false;
    private ServerSocket serverSocket;

    private Integer maxMsgSize;// null keeps the channel default.

    private Optional<NameMapper> nameMapper = Optional.empty();

    /**
     * Empty optional when not set, the actual integer value is used to respond.
     */
    private Optional<Integer> tooManyRequestErrorOnMsg = Optional.empty();
    private Optional<Integer> serviceUnavailableOnMsg = Optional.empty();
    private OnAcceptHandler onAcceptHandler = (a) -> {
    };
    private OnNewWorker onNewWorkerHandler = (a) -> {
    };

    /**
     * Switch on/off sending corrupt metadata to the client.
     */
    private boolean invalidMetaData;
    private boolean notFoundMetaData;
    private boolean temporaryRedirectMetaData;

    private AuthenticatorFactory authenticatorFactory = null;

    /**
     * 
     * @param responderList
     *            a list containing a responder for each MibTable in the mib.xml that can be used to process SOAP messages for that
     *            module, and that can be used to serialize metadata to XML.
     * @param docHelper
     *            DocumentBuilderFactory to parse incoming documents
     * @param mib
     *            the metadata that this agent implements, sent during INIT.
     */
    public MopsServer(List<MibTable> responderList, XmlDocHelper docHelper, Mib mib)
    {
        this.docHelper = docHelper;
        this.tableList = responderList;
        this.mib = mib;
    }

    /**
     * Set a NameMapper instance that is used when a message is received. Not required to set a NameMapper.
     */
    public void setNameMapper(NameMapper nameMapper)
    {
        this.nameMapper = Optional.of(nameMapper);
    }

    /**
     * Sets the factory for building custom authenticators.
     */
    public void setServerAuthenticator(AuthenticatorFactory authenticatorFactory)
    {
        this.authenticatorFactory = authenticatorFactory;
    }

    /**
     * Sets the max msgsize.
     */
    public void setMaxMsgSize(int maxMsgSize)
    {
        this.maxMsgSize = maxMsgSize;
    }

    /**
     * Set to non-null to return an error after n msgs
     * 
     * @param tooManyRequestErrorOnMsg the maximum number of request messages after which the server should
     *            send a temporary error message, this is reset for each connection. When set to zero, a
     *            temporary error is sent immediately after the handshake and metadata exchange.
     */
    public void setTooManyRequestErrorOnMsg(Integer tooManyRequestErrorOnMsg)
    {
        this.tooManyRequestErrorOnMsg = Optional.ofNullable(tooManyRequestErrorOnMsg);
    }

    /**
     * Switch on/off the sending of invalid metadata.
     */
    public void setInvalidMetaData(boolean b)
    {
        invalidMetaData = b;
    }

    /**
     * Switch on/off the sending of not found error for metadata requests.
     */
    public void setNotFoundMetaData(boolean b)
    {
        notFoundMetaData = b;
    }

    /**
     * Switch on/off the sending of temporary redirect for metadata requests.
     */
    public void setTemporaryRedirectMetaData(boolean b)
    {
        temporaryRedirectMetaData = b;
    }


    /**
     * Set to non-null to return an error after n msgs
     * 
     * @param serviceUnavailableOnMsg
     *            the maximum number of request messages after which the server should send a permanent error
     *            message, this is reset for each connection. When set to zero, a permanent error is sent
     *            immediately after the handshake and metadata exchange.
     */
    public void setServiceUnavailableOnMsg(Integer serviceUnavailableOnMsg)
    {
        this.serviceUnavailableOnMsg = Optional.ofNullable(serviceUnavailableOnMsg);
    }

    public void setOnNewWorkerHandler(OnNewWorker onNewWorker)
    {
        this.onNewWorkerHandler = onNewWorker;
    }

    public void setOnAcceptHandler(OnAcceptHandler onAcceptHandler)
    {
        this.onAcceptHandler = onAcceptHandler;
    }

    class Acceptor implements Runnable
    {
        ServerSocket serverSocket;
        List<Socket> createdSockets = new ArrayList<>();

        Acceptor(ServerSocket serverSocket)
        {
            this.serverSocket = serverSocket;
        }

        @Override
        public void run()
        {
            try
            {
                while (true)
                {
                    Socket socket = serverSocket.accept();
                    MopsResponderModel model = new MopsResponderModel(tableList, mib, docHelper);
                    nameMapper.ifPresent(model::setNameMapper);
                    onAcceptHandler.onAccept(model);
                    Worker worker = new Worker(socket, model);
                    Thread t = new Thread(group, worker);
                    t.setName("Mops-Server.Channel: local" + socket.getLocalSocketAddress() + ", connected to: " + socket.getInetAddress() + ":"
                            + socket.getPort());
                    t.start();
                    createdSockets.add(socket);
                }

            }
            catch (IOException ex)
            {
                // Failure when the socket is closed.
                createdSockets.stream().forEach(s -> {
                    try
                    {
                        s.close();
                    }
                    catch (IOException ex1)
                    {
                        System.out.println("Cannot close socket");
                    }
                });
            }
        }
    }

    class Worker implements Runnable
    {
        Socket socket;
        CommandResponderModel model;

        Worker(Socket socket, MopsResponderModel model)
        {
            this.socket = socket;
            this.model = model;
        }

        @Override
        public void run()
        {
            try
            {
                HttpServerChannel channel = new HttpServerChannel(model, socket.getInputStream(), socket.getOutputStream());
                // Serves the MIB metadata on the metadata URI
                channel.setPreProcessor(new Authenticator() {

                    @Override
                    public hmi.network.http.tunnel.Authenticator.ProcessResponse process(HttpMessage message) throws IOException
                    {
                        try
                        {
                            HttpMessage.StatusCode statusCode = HttpMessage.StatusCode.ST_SUCCESS_OK;
                            if (temporaryRedirectMetaData)
                            {
                                statusCode = HttpMessage.StatusCode.ST_TEMPORARY_REDIRECT;
                            }
                            else if (notFoundMetaData)
                            {
                                statusCode = HttpMessage.StatusCode.CT_NOT_FOUND;
                            }

                            HttpMessage msg = new HttpMessage(statusCode, getCompleteXmlMibFile());
                            msg.setRequestProperty("content-encoding", "gzip");

                            // Make the server CORS compatible
                            CORSResourceSharingPolicy policy = new CORSResourceSharingPolicy();
                            policy.setOrigins("*");
                            policy.setMethods("GET");
                            new CORSResponseFilter(policy).filter(message, msg);

                            return ProcessResponse.buildProcessed(msg);
                        }
                        catch (Exception ex)
                        {
                            HttpMessage responseMessage = HttpMessage.buildResponseMessage(HttpMessage.StatusCode.CT_BAD_REQUEST);
                            return ProcessResponse.buildProcessed(responseMessage);
                        }
                    }

                    @Override
                    public List<String> getRequestURIs()
                    {
                        return Arrays.asList("/mibs.xml");
                    }

                    @Override
                    public void stop()
                    {
                    }
                });

                if (maxMsgSize != null)
                {
                    channel.setMaxMsgSize(maxMsgSize.intValue());
                }
                tooManyRequestErrorOnMsg.ifPresent(channel::setTooManyRequestErrorOnMsg);
                serviceUnavailableOnMsg.ifPresent(channel::setServiceUnavailableOnMsg);
                channel.setPreProcessor(authenticatorFactory == null ? new MopsServerAuthenticator() : authenticatorFactory.createAuthenticator());
                onNewWorkerHandler.beforeRun(channel);
                channel.run();
            }
            catch (IOException ex)
            {
                System.out.println("Worker finished (caught IO exception), Local: " + socket.getLocalSocketAddress() + ", Remote: "
                        + socket.getRemoteSocketAddress());
            }
        }

    }

    private byte[] getCompleteXmlMibFile() throws Exception, IOException
    {
        try (ByteArrayOutputStream mibXmlDest = new ByteArrayOutputStream())
        {
            StreamResult result = new StreamResult(mibXmlDest);
            MibSerializer.writeSingleFile(result, mib);
            byte[] d = mibXmlDest.toByteArray();
            if (invalidMetaData)
            {
                byte[] dd = new byte[d.length + 1];
                dd[0] = 5;
                System.arraycopy(d, 0, dd, 1, d.length);
                return dd;
            }
            return d;
        }
    }

    public void start(int port) throws IOException
    {
        serverSocket = new ServerSocket(port);

        Thread t = new Thread(group, new Acceptor(serverSocket));
        t.setName("MopsServer.UnsecureSocketAcceptor on: Local: " + serverSocket.getLocalSocketAddress() + ", Remote: "
                + serverSocket.getInetAddress() + ":" + serverSocket.getLocalPort());
        t.start();
    }
    
    public int start() throws IOException
    {
        serverSocket = new ServerSocket(0);

        Thread t = new Thread(group, new Acceptor(serverSocket));
        t.setName("MopsServer.UnsecureSocketAcceptor on: Local: " + serverSocket.getLocalSocketAddress() + ", Remote: "
                + serverSocket.getInetAddress() + ":" + serverSocket.getLocalPort());
        t.start();
     
        return serverSocket.getLocalPort();
    }

    public int startSecure(int port, String[] protocols) throws IOException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException,
            KeyManagementException, CertificateException
    {
        int portNo;
        if (usePKI)
        {
            char[] keyStorePassword = System.getProperty("mops.keyStorePassword", "KEYSTORE_PASSWORD").toCharArray();
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(MopsServer.class.getResourceAsStream("/cert/mops_private.jks"), keyStorePassword);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(ks, keyStorePassword);
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(kmf.getKeyManagers(), null, null);

            SSLServerSocketFactory sslSocketFactory = sc.getServerSocketFactory();
            serverSocket = (SSLServerSocket) sslSocketFactory.createServerSocket(port);
            portNo = serverSocket.getLocalPort();
        }
        else
        {
            SSLServerSocketFactory sslSocketFactory = (SSLServerSocketFactory) SSLServerSocketFactory.getDefault();

            serverSocket = (SSLServerSocket) sslSocketFactory.createServerSocket(port);

            ((SSLServerSocket) serverSocket).setEnabledCipherSuites(enabledCipherSuites);
            portNo = serverSocket.getLocalPort();
        }

        ((SSLServerSocket) serverSocket).setEnabledProtocols(protocols);

        Thread t = new Thread(group, new Acceptor(serverSocket));
        t.setName("MopsServer.SecureSocketAcceptor on: Local: " + serverSocket.getLocalSocketAddress() + ", Remote: " + serverSocket.getInetAddress()
                + ":" + serverSocket.getLocalPort());
        t.start();
        return portNo;
    }

    public void stop()
    {
        try
        {
            serverSocket.close();
        }
        catch (IOException ex)
        {
            Logger.getLogger(MopsServer.class.getName()).log(Level.SEVERE, null, ex);
        }
        group.interrupt();
        try
        {
            Thread.sleep(100);
        }
        catch (InterruptedException ex)
        {
            Logger.getLogger(MopsServer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FunctionalInterface
    public static interface AuthenticatorFactory
    {
        Authenticator createAuthenticator();

    }

    public boolean isUsePKI()
    {
        return usePKI;
    }

    public void setUsePKI(boolean b)
    {
        this.usePKI = b;

    }
}
