package hmi.network.ssh;

import com.trilead.ssh2.ServerHostKeyVerifier;

import hmi.network.telnet.CharListener;
import hmi.network.telnet.SyncCLI;

import java.io.IOException;

/**
 * A synchronous SSH client
 * 
 * 
 */
public class SyncSSH implements SyncCLI
{
    private final SSHClient client = new SSHClient();

    private final StringBuilder buffer = new StringBuilder();

    private boolean connectionClosed;

    private IOException exceptionCaught;

    /**
     * Connects to an SSH device
     * 
     * @param host
     *            the host to connect to
     * @param port
     *            the port to use for the connection
     * @param username
     *            the name of the user
     * @param password
     *            the password of the user
     * @param serverHostKeyVerifier
     *            the host key verifier
     * @throws IOException
     *             if it cannot connect
     */
    public void connect(String host, int port, String username, String password,
            ServerHostKeyVerifier serverHostKeyVerifier) throws IOException
    {
        client.setHostKeyVerifier(serverHostKeyVerifier);
        // These callbacks run on the client's reader thread; during connect2 a failure is reported
        // on the calling thread.
        client.addCharListener(new CharListener()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void charRead(char[] characters)
            {
                buffer.append(characters);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void connectionClosed()
            {
                connectionClosed = true;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void exceptionCaught(IOException exception)
            {
                SyncSSH.this.exceptionCaught = exception;
            }
        });
        // connect2 blocks until login completes. A failure calls exceptionCaught on this thread,
        // so the field is already set when the check below runs.
        client.connect2(host, port, username, password);
        if (exceptionCaught != null)
        {
            throw exceptionCaught;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String execute(String txt, String endToken) throws IOException, InterruptedException
    {
        // Cleared so that the result holds only the output that arrives after this command is
        // sent.
        buffer.setLength(0);
        client.sendAndWait(txt, endToken);
        if (connectionClosed)
        {
            // A closed connection is reported as an InterruptedException.
            throw new InterruptedException();
        }
        // This field is never cleared, so once set, every later execute throws the same exception.
        if (exceptionCaught != null)
        {
            throw exceptionCaught;
        }
        return buffer.toString();
    }

    /**
     * Waits until the connection closes
     * 
     * @throws InterruptedException
     *             if it is interrupted
     */
    public void waitForClose() throws InterruptedException
    {
        client.waitForClose();
    }

    /**
     * Terminates and destroys the connection
     */
    public void destroy()
    {
        client.destroy();
    }
}
