/*
 * Runs an SNMP responder over the given MIB tables, reachable both by UDP and by HTTP tunnelling.
 * The constructor converts the tables to server tables once. Each UDP endpoint and each accepted
 * HTTP connection then builds its own responder model over that shared list, registers USM users
 * from the usmUserEntry table with the given password, and runs its channel on a thread in one
 * thread group. stop() interrupts that group and closes the HTTP server sockets, which ends the
 * accept loops.
 */
package hmi.network.table.snmp;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.network.http.tunnel.HttpServerChannel;
import hmi.network.mib.Mib;
import hmi.network.mib.table.AttributeNotDefinedException;
import hmi.network.mib.table.MibTable;
import hmi.network.mib.table.MibTableEntry;
import hmi.network.mib.table.ServerChannel;
import hmi.network.snmp.SnmpException;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@GwtIncompatible
public class SnmpServer
{
    /**
     * Built once in the constructor and shared by every responder model the workers create.
     */
    private final List<ServerTable> tableList;
    /**
     * Every worker and acceptor thread is started in this group so that stop() can interrupt them
     * all with one call.
     */
    private final ThreadGroup group = new ThreadGroup( "SnmpServer" );
    /**
     * HTTP listening sockets, kept so stop() can close them; access is guarded by synchronizing on
     * the list itself.
     */
    private final List<ServerSocket> serverSockets = new ArrayList<>();

    private static final Logger LOGGER = Logger.getLogger( SnmpTableConstants.SERVER_LOGGER_NAME );

    /**
     * Selects the DatagramChannel-based UDP path in both startUDP methods; false would switch them
     * to a plain DatagramSocket.
     */
    private static final boolean USE_SELECTOR = true;

    public SnmpServer( Mib mib, List<MibTable> tableList )
    {
        List<ServerTable> serverTableList = new ArrayList<>();
        // Each MibTable is morphed with the MIB into a ServerTable, keeping the input order.
        tableList.forEach( table -> serverTableList.add( ServerTable.morphInto( mib, table ) ) );
        this.tableList = serverTableList;
    }

    /**
     * Serves one bound UDP endpoint. The two constructors differ only in the channel class that
     * wraps the socket, and both register the USM users after the channel is built.
     */
    private class UDPWorker implements Runnable
    {
        private final ServerChannel channel;
        private final DatagramSocket socket;

        private UDPWorker( DatagramSocket s, String authAndPrivPassword ) throws SnmpException
        {
            socket = s;
            SnmpNativeResponderModel model = new SnmpNativeResponderModel( tableList );
            channel = new SnmpNativeServerChannel( model, socket );
            setupUSM( model, authAndPrivPassword );
        }

        private UDPWorker( DatagramChannel c, String authAndPrivPassword ) throws IOException, SnmpException
        {
            socket = c.socket();
            SnmpNativeResponderModel model = new SnmpNativeResponderModel( tableList );
            channel = new SnmpNativeSelectorServerChannel( model, c );
            setupUSM( model, authAndPrivPassword );
        }

        @Override
        public void run()
        {
            LOGGER.log( Level.FINE, "Start native responder channel with local port: {0}", socket.getLocalPort() );
            channel.run();
        }
    }

    /**
     * Accepts HTTP connections on one server socket and hands each one to its own worker thread.
     */
    private class Acceptor implements Runnable
    {
        private final ServerSocket serverSocket;
        private final String authAndPrivPassword;

        private Acceptor( ServerSocket serverSocket, String authAndPrivPassword )
        {
            this.serverSocket = serverSocket;
            this.authAndPrivPassword = authAndPrivPassword;
        }

        @Override
        public void run()
        {
            try
            {
                for( ;; )
                {
                    // Blocks until a client connects; closing the socket from stop() makes this
                    // call throw, which ends the loop.
                    Socket socket = serverSocket.accept();
                    LOGGER.log( Level.FINE, "Got connection request on: {0}", serverSocket.getLocalPort() );

                    // Each connection gets a fresh responder model, so USM users are registered
                    // again for every connection.
                    HTTPWorker worker = new HTTPWorker( socket, new SnmpNativeResponderModel( tableList ),
                        authAndPrivPassword );
                    Thread t = new Thread( group, worker );
                    t.setName( "SnmpServer.Channel on: Local: " + socket.getLocalSocketAddress() + ", Remote: "
                        + socket.getInetAddress() + ":" + socket.getPort() );
                    t.start();
                }
            }
            catch( IOException | SnmpException ex )
            {
                // An IOException, including the one caused by closing the socket, or an
                // SnmpException while setting up a worker ends the whole accept loop, not just
                // that connection.
                System.out.println( "Acceptor finished (caught IO exception), Local: " + serverSocket.getLocalSocketAddress() );
            }
        }
    }

    /**
     * Runs the HTTP tunnel for one accepted connection until the channel's run returns.
     */
    private class HTTPWorker implements Runnable
    {
        private final HttpServerChannel channel;

        HTTPWorker( Socket socket, SnmpNativeResponderModel model, String authAndPrivPassword )
            throws IOException, SnmpException
        {
            this.channel = new HttpServerChannel( model, socket.getInputStream(), socket.getOutputStream() );
            setupUSM( model, authAndPrivPassword );
            // A new login-page authenticator from this package is installed as the channel's
            // pre-processor for each connection.
            channel.setPreProcessor( new SnmpOverHttpServerAuthenticator() );
        }

        @Override
        public void run()
        {
            channel.run();
        }
    }

    /**
     * Binds the given port and returns the local port actually bound, which the caller needs when
     * the port passed is 0.
     */
    public int startUDP( int port, String authAndPrivPassword ) throws IOException, SnmpException
    {
        return USE_SELECTOR 
            ? startInternalUDP( openChannel( port ), authAndPrivPassword )
            : startInternalUDP( openDatagramSocket( port ), authAndPrivPassword );
    }

    /**
     * Port 0 lets the system choose a free port; the chosen port is the return value, so a result
     * of 50123 means clients must send to 50123.
     */
    public int startUDP( String authAndPrivPassword ) throws SnmpException, IOException
    {
        return USE_SELECTOR 
            ? startInternalUDP( openChannel( 0 ), authAndPrivPassword ) // bind local to wildcard with arbitrary port.
            : startInternalUDP( openDatagramSocket( 0 ), authAndPrivPassword ); // bind local to wildcard with arbitrary port.
    }

    private DatagramChannel openChannel( int port ) throws IOException, SocketException
    {
        DatagramChannel c = DatagramChannel.open();
        // Binds to the wildcard address; a port already in use throws here, before any thread is
        // started.
        c.socket().bind( new InetSocketAddress( port ) );
        return c;
    }

    private DatagramSocket openDatagramSocket( int port ) throws IOException, SocketException
    {
        DatagramSocket c = new DatagramSocket();
        c.bind( new InetSocketAddress( port ) );
        return c;
    }

    private int startInternalUDP( DatagramSocket socket, String authAndPrivPassword ) throws SnmpException
    {
        // The worker, including its USM setup, is built before the thread starts, so a setup
        // failure is thrown to the caller instead of ending a thread.
        new Thread( group, new UDPWorker( socket, authAndPrivPassword ), "SnmpServer.Socket-UDP-Worker bind local to: " 
            + socket.getLocalSocketAddress() ).start();            
        return socket.getLocalPort();
    }

    private int startInternalUDP( DatagramChannel channel, String authAndPrivPassword ) throws IOException, SnmpException
    {
        new Thread( group, new UDPWorker( channel, authAndPrivPassword ), "SnmpServer.Channel-UPD-Worker bind local to: " 
            + channel.socket().getLocalSocketAddress() ).start();
        return channel.socket().getLocalPort();
    }

    public void startHTTP( int port, String authAndPrivPassword ) throws IOException
    {
        // Binding happens here on the caller's thread, so a busy port makes startHTTP throw
        // IOException.
        ServerSocket serverSocket = new ServerSocket( port );
        synchronized( serverSockets )
        {
            serverSockets.add( serverSocket );
        }
        Thread t = new Thread( group, new Acceptor( serverSocket, authAndPrivPassword ) );
        // The name shows the requested port, so a request for port 0 is named with 0 rather than
        // the bound port.
        t.setName( "SnmpServer.HTTPAcceptor on: Local: " + port );
        t.start();
    }

    @SuppressWarnings( "deprecation" )
    public void stop()
    {
        // Interrupting alone does not wake a thread blocked in accept(); closing the server
        // sockets below is what makes accept() throw.
        group.interrupt();
        synchronized( serverSockets )
        {
            for( ServerSocket serverSocket : serverSockets )
            {
                try
                {
                    // A failure to close one socket is logged, and the remaining sockets are still
                    // closed.
                    serverSocket.close();
                }
                catch( IOException ex )
                {
                    LOGGER.log( Level.FINE, "Closing server socket failed", ex );
                }
            }
            // Cleared so a later stop() does not close the same sockets again and startHTTP can
            // register new ones.
            serverSockets.clear();
        }
    }

    /**
     * Adds one user per row of the model's usmUserEntry table, taking engine ID, user name and
     * protocol OIDs from the row and using the same password bytes for authentication and privacy.
     * If the model has no such table, nothing is added. The password is encoded with the platform
     * default charset.
     */
    private void setupUSM( SnmpNativeResponderModel model, String authAndPrivPassword ) 
        throws SnmpException, AttributeNotDefinedException
    {
        ServerTable usmTable = model.getTable( "usmUserEntry" );
        if( usmTable != null )
        {
            List<MibTableEntry> l = usmTable.getSourceTable().getEntryList();
            for( MibTableEntry entry : l )
            {
                model.addUser( new SnmpNativeResponderModel.User( 
                    entry.getOctetStringValue( "usmUserEngineID" ),
                    entry.getOctetStringValue( "usmUserName" ), 
                    entry.getObjectIdentifierValue( "usmUserAuthProtocol" ), 
                    authAndPrivPassword.getBytes(), 
                    entry.getObjectIdentifierValue( "usmUserPrivProtocol" ), 
                    authAndPrivPassword.getBytes() ) );
            }
        }
    }
}
