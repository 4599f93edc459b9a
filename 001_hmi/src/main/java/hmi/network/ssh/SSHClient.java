package hmi.network.ssh;

import com.trilead.ssh2.Connection;
import com.trilead.ssh2.ServerHostKeyVerifier;
import com.trilead.ssh2.Session;

import hmi.network.telnet.AbstractNetworkProtocolClient;
import hmi.network.telnet.CharListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import javax.swing.event.EventListenerList;

/**
 * A object that interacts with an SSH device
 * 
 * 
 */
public class SSHClient extends AbstractNetworkProtocolClient
{
    /**
     * Listeners to the CharListener
     */
    private final EventListenerList listenerList = new EventListenerList();

    /**
     * The connection object for this connection
     */
    private Connection connection;

    /**
     * The session when logged in
     */
    private Session session;

    /**
     * The stdout of the created session
     */
    private InputStream in;

    /**
     * The stdin of the created session
     */
    private OutputStream out;

    /**
     * The maximum time-out time to wait for data
     */
    private long time = 10;

    /**
     * The time unit of the time-out time
     */
    private TimeUnit unit = TimeUnit.SECONDS;

    /**
     * The reader thread
     */
    private ReaderThread readerThread;

    /**
     * The object responsible to verify whether we connect to the correct host over SSH
     */
    private ServerHostKeyVerifier verifier;

    /**
     * Sets the verifier to be used in verifying the host key.
     * 
     * @param verifier the Host key verifier
     */
    public void setHostKeyVerifier(ServerHostKeyVerifier verifier)
    {
        this.verifier = verifier;
    }

    /**
     * Adds a listener for reading char values.
     * 
     * @param listener
     *            the CharListener to be added
     */
    public void setCharListener(CharListener listener)
    {
        addCharListener(listener);
    }

    /**
     * Adds a listener for reading char values.
     * 
     * @param l
     *            the CharListener to be added
     */
    @Override
    public void addCharListener(CharListener l)
    {
        listenerList.add(CharListener.class, l);
    }

    /**
     * Removes a CharListener.
     * 
     * @param l
     *            the CharListener to be removed
     */
    @Override
    public void removeCharListener(CharListener l)
    {
        listenerList.remove(CharListener.class, l);
    }

    /**
     * Informs other objects that data has been read from the input.
     * 
     * @param characters
     *            the data read from the input
     */
    protected void fireCharRead(char[] characters)
    {
        // EventListenerList keeps one flat array of pairs, a listener class followed by the
        // listener, so the loop steps by two. The listeners are told first to last: a waiting
        // sendAndWait call is woken only after the listeners added before it, such as the buffer of
        // SyncSSH, have the characters.
        Object[] listeners = listenerList.getListenerList();
        for (int i = 0; i < listeners.length; i += 2)
        {
            if (listeners[i] == CharListener.class)
            {
                ((CharListener) listeners[i + 1]).charRead(characters);
            }
        }
    }

    /**
     * Informs other objects that exception has been thrown.
     * 
     * @param exception
     *            the exception that has been thrown
     */
    protected void fireExceptionCaught(IOException exception)
    {
        // The connection is closed before any listener is told, so listeners that react to the
        // exception already see it closed.
        connection.close();
        Object[] listeners = listenerList.getListenerList();
        // First to last, as in fireCharRead, so that SyncSSH has its flag or exception before a
        // waiting sendAndWait call wakes
        for (int i = 0; i < listeners.length; i += 2)
        {
            if (listeners[i] == CharListener.class)
            {
                ((CharListener) listeners[i + 1]).exceptionCaught(exception);
            }
        }
    }

    /**
     * Informs other objects that the connection has been closed.
     */
    protected void fireConnectionClosed()
    {
        // The connection is closed before listeners are notified, just as in fireExceptionCaught.
        connection.close();
        Object[] listeners = listenerList.getListenerList();
        // First to last, as in fireCharRead, so that SyncSSH has its flag or exception before a
        // waiting sendAndWait call wakes
        for (int i = 0; i < listeners.length; i += 2)
        {
            if (listeners[i] == CharListener.class)
            {
                ((CharListener) listeners[i + 1]).connectionClosed();
            }
        }
    }

    /**
     * Connects to an SSH device in a separate thread.
     * 
     * @param host
     *            the name of the host
     * @param port
     *            the port number
     * @param user
     *            the name of the user to automatically log in the SSH device
     * @param password
     *            the password to automatically log in the SSH device
     */
    void connect(String host, Integer port, String user, String password)
    {
        // Returns at once. A failure does not reach the caller; it is reported to listeners
        // through exceptionCaught on the new thread.
        new ConnectionThread(host, port, user, password).start();
    }

    /**
     * Connects directly to an SSH device
     * 
     * @param host
     *            the name of the host
     * @param port
     *            the port number
     * @param user
     *            the name of the user to automatically log in the SSH device
     * @param password
     *            the password to automatically log in the SSH device
     */
    public final void connect2(String host, Integer port, String user, String password)
    {
        try
        {
            // Runs on the caller's thread. On return, either the reader thread is running or
            // exceptionCaught has already been fired.
            connection = new Connection(host, port);
            connection.connect(verifier);
            // A refused login goes the way of the other connection errors; the session could
            // not be opened anyway.
            if (!connection.authenticateWithPassword(user, password))
            {
                throw new IOException("Authentication failed");
            }
            session = connection.openSession();
            // The terminal request has to come before startShell, because the session accepts it
            // only before the shell starts.
            session.requestDumbPTY();
            session.startShell();
            in = session.getStdout();
            out = session.getStdin();
            // The reader is started only after in and out are set, since it reads from in straight
            // away.
            readerThread = new ReaderThread();
            readerThread.start();
        }
        catch (IOException ex)
        {
            fireExceptionCaught(ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void send(byte data) throws IOException
    {
        // Unlike the array variant, this does not flush.
        out.write(data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void send(byte[] data) throws IOException
    {
        out.write(data);
        out.flush();
    }

    /**
     * Serves one sendAndWait call on the reader thread. When receivedToken appears in the output,
     * it answers with tokenToContinue and clears its buffer. When untilToken appears, it wakes the
     * waiting thread.
     */
    private class SynchronListener implements CharListener
    {
        StringBuilder read = new StringBuilder();

        IOException sendException;

        IOException receiveException;

        final String receivedToken;

        final byte tokenToContinue;

        final String untilToken;

        final Object lock;

        boolean done;

        private SynchronListener(String receivedToken, byte tokenToContinue, String untilToken,
                Object lock)
        {
            this.receivedToken = receivedToken;
            this.tokenToContinue = tokenToContinue;
            this.untilToken = untilToken;
            this.lock = lock;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void charRead(char[] characters)
        {
            read.append(characters);
            // Searching the whole accumulated text lets a token that is split across two reads
            // still match.
            if (receivedToken != null && read.toString().contains(receivedToken))
            {
                try
                {
                    send(tokenToContinue);
                }
                catch (IOException ex)
                {
                    sendException = ex;
                }
                // Reset the buffer
                read = new StringBuilder();
            }
            // A null untilToken means only the timeout, a close or an exception ends the wait.
            if (untilToken != null && read.toString().contains(untilToken))
            {
                callNotify();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void connectionClosed()
        {
            // A closed connection also releases the waiter, so sendAndWait returns before its
            // timeout.
            callNotify();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void exceptionCaught(IOException exception)
        {
            // Stored here so that sendAndWait can rethrow it on the calling thread after the wait.
            receiveException = exception;
            callNotify();
        }

        private void callNotify()
        {
            synchronized (lock)
            {
                // notifyAll needs the monitor of lock; without it, an IllegalMonitorStateException
                // is thrown.
                done = true;
                lock.notifyAll();
            }
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendAndWait(String txt, String receivedToken, byte tokenToContinue,
            String endToken, boolean appendNewline) throws IOException, InterruptedException
    {
        // A new lock per call means a notify wakes only the waiter of this call.
        Object lock = new Object();
        SynchronListener listener = new SynchronListener(receivedToken, tokenToContinue, endToken,
                lock);
        // The listener is registered before sending so that no reply output is lost.
        addCharListener(listener);
        if (appendNewline)
        {
            send(txt);
        }
        else
        {
            // getBytes uses the platform default charset.
            send(txt.getBytes());
        }

        synchronized (lock)
        {
            // timedWait releases the lock while waiting. It returns after the timeout, 10 seconds
            // by default, even without a notify, and reaching the timeout is not an error.
            if (!listener.done)
            {
                unit.timedWait(lock, time);
            }
        }

        // Removed before any exception is thrown, so the listener never outlives the call.
        removeCharListener(listener);
        // If both a send and a receive exception occurred, the send exception takes precedence.
        if (listener.sendException != null)
        {
            throw listener.sendException;
        }
        if (listener.receiveException != null)
        {
            throw listener.receiveException;
        }
    }

    /**
     * Sets the time out
     * 
     * @param time
     *            the new time
     * @param unit
     *            the time unit
     */
    public void setTimeout(long time, TimeUnit unit)
    {
        // The timeout applies both to sendAndWait and to waitForClose.
        this.time = time;
        this.unit = unit;
    }

    /**
     * Waits until the connection closes
     * 
     * @throws InterruptedException
     *             if it is interrupted
     * @throws RuntimeException
     *             if it cannot complete normally
     */
    public void waitForClose() throws InterruptedException, RuntimeException
    {
        // Waits at most the timeout for the reader to end. If the reader is still alive
        // afterwards, the remote side has not closed the stream.
        unit.timedJoin(readerThread, time);
        if (readerThread.isAlive())
        {
            throw new RuntimeException("Reader is still running");
        }
        destroy();
    }

    /**
     * Terminates and destroys the connection
     */
    public void destroy()
    {
        if (connection != null)
        {
            try
            {
                connection.close();
            }
            catch (Exception ioe)
            {
                // Wraps any failure in an unchecked exception, so destroy declares no checked
                // exceptions.
                throw new RuntimeException(ioe);
            }
        }
    }

    private class ConnectionThread extends Thread
    {
        private final String hostname;
        private final String username;
        private String password = null;
        private final Integer port;

        ConnectionThread(String hostname, Integer port, String username, String password)
        {
            this.hostname = hostname;
            this.port = port;
            this.username = username;
            this.password = password;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void run()
        {
            connectIntern();
        }

        private void connectIntern()
        {
            try
            {
                // Same steps as connect2, but on this thread. The fields it sets are shared with
                // the outer client.
                connection = new Connection(hostname, port);
                connection.connect(verifier);
                // A refused login goes the way of the other connection errors; the session could
                // not be opened anyway.
                if (!connection.authenticateWithPassword(username, password))
                {
                    throw new IOException("Authentication failed");
                }
                session = connection.openSession();
                session.requestDumbPTY();
                session.startShell();
                in = session.getStdout();
                out = session.getStdin();
                readerThread = new ReaderThread();
                readerThread.start();
            }
            catch (IOException ex)
            {
                fireExceptionCaught(ex);
            }
        }
    }

    /**
     * Returns a value from 0 to 255, or -1 at end of stream.
     */
    private int readNextDataChar() throws IOException
    {
        return in.read();
    }

    /**
     * Loops until the stream ends or a read fails. Each batch is handed to the listeners on this
     * thread.
     */
    private class ReaderThread extends Thread
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public void run()
        {
            try
            {
                while (true)
                {
                    // available counts the bytes that can be read without blocking. Each byte is
                    // cast directly to one char of the same value (0 to 255), with no charset
                    // decoding.
                    int avail = in.available();
                    if (avail < 0)
                    {
                        throw new IOException("available < 0");
                    }
                    char[] characters = new char[avail];
                    for (int i = 0; i < characters.length; i++)
                    {
                        characters[i] = (char) readNextDataChar();
                    }

                    // When nothing is available, a blocking one-byte read waits for data so the
                    // loop does not spin. A result of -1 there means the stream ended.
                    if (characters.length == 0)
                    {
                        int c = readNextDataChar();
                        if (c == -1)
                        {
                            fireConnectionClosed();
                            // Connection is closed
                            return;
                        }
                        characters = new char[] {(char) c};
                    }

                    fireCharRead(characters);
                }
            }
            catch (IOException ioe)
            {
                fireExceptionCaught(ioe);
            }
        }
    }
}
