package hmi.network.ssh;

import com.trilead.ssh2.ServerHostKeyVerifier;

import hmi.network.telnet.CharListener;

import java.io.IOException;
import java.net.ConnectException;

/**
 * Interface for interacting with an SSH device
 * 
 * 
 */
public class SSHInterface extends SSHProtocolInterface
{
    /**
     * The network access point
     */
    private final SSHClient sshClient = new SSHClient();

    /**
     * The name of the device
     */
    private final String address;

    /**
     * The name of the user
     */
    private final String user;

    /**
     * The password
     */
    private final String password;

    /**
     * The port
     */
    private final Integer port;

    /**
     * True if there is connection
     */
    private boolean connected = false;

    /**
     * Creates an SSH Interface
     * 
     * @param address
     *            the address
     * @param port
     *            the port
     * @param user
     *            the user
     * @param password
     *            the password
     * @param verifier
     *            the host key verifier
     */
    public SSHInterface(String address, Integer port, String user, String password,
            ServerHostKeyVerifier verifier)
    {
        this.address = address;
        this.port = port;
        this.user = user;
        this.password = password;
        sshClient.setHostKeyVerifier(verifier);
        // Output goes to the panel. A close and an exception both clear connected, so the next
        // keystroke triggers a reconnect.
        sshClient.setCharListener(new CharListener()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void charRead(char[] characters)
            {
                appendToPanel(new String(characters));
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void connectionClosed()
            {
                appendToPanel("Connection closed, Press return to reconnect\n");
                connected = false;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void exceptionCaught(IOException cause)
            {
                // A refused connection is recognised by the cause of the IOException, not by the
                // exception itself.
                if (cause.getCause() instanceof ConnectException)
                {
                    appendToPanel("Connection refused by the device\n");
                }
                else
                {
                    appendToPanel("Exception in read (" + cause.toString()
                            + "), Press return to reconnect\n");
                }
                connected = false;
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void send(char character) throws IOException
    {
        // While disconnected, the typed character only triggers a reconnect and is not itself
        // sent.
        if (!connected)
        {
            reconnect();
        }
        else
        {
            sshClient.send((byte) character);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void connect()
    {
        reconnect();
    }

    private void reconnect()
    {
        sshClient.connect(address, port, user, password);
        // connect only starts a thread, so this flag is set before the login finishes. A later
        // failure resets it through exceptionCaught.
        connected = true;
    }

    public void close()
    {
        sshClient.destroy();
    }

    /**
     * Getter for the SSHClient associated with the interface
     * 
     * @return the SSHClient
     */
    public SSHClient getSSHClient()
    {
        return sshClient;
    }
}
