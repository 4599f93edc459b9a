/*
 * Minimal Telnet client over a TCP socket. connect opens the socket and starts a low-priority
 * reader thread that strips Telnet commands from the byte stream, answers WILL ECHO and WILL
 * SUPPRESS-GO-AHEAD with DO, refuses every DO with WONT, and hands the remaining bytes as
 * characters to the registered listeners. sendAndWait writes text and blocks on a per-call lock
 * until a temporary listener sees the until token, the stream ends, a read fails or the timeout
 * passes. The timeout, 10 seconds by default, also bounds waitForClose.
 */
package hmi.network.telnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.swing.event.EventListenerList;

public class TelnetClient extends AbstractNetworkProtocolClient
{
	public static final int CMD_ECHO = 0x01;
	public static final int CMD_SUPPRESS_GO_AHEAD = 0x03;
	
	/*
	 * byte defs
	 */
	public static final int SE = 0xf0; // end of subnegotiation
	public static final int NOP = 0xf1;
	
	public static final int DATA_MARK = 0xf2;
	
	public static final int OP_WILL = 0xfb;
	public static final int OP_WONT = 0xfc;
	public static final int OP_DO = 0xfd;
	public static final int OP_DONT = 0xfe;
	public static final int IAC = 0xff;
	
	/**
	 * Timeout for sendAndWait and waitForClose, counted in the unit below.
	 */
	private long time = 10;
	
	private TimeUnit unit = TimeUnit.SECONDS;
	
	private InputStream is;
	private OutputStream os;
	
	private Socket connection;
	/**
	 * Listeners are stored as class/instance pairs, which is why the fire methods step through the
	 * array two entries at a time.
	 */
	private EventListenerList listenerList = new EventListenerList();
	private Thread readerThread;
	
	public void setCharListener(CharListener listener)
	{
		addCharListener(listener);
	}
	
	@Override
	public void addCharListener(CharListener listener)
	{
		listenerList.add(CharListener.class,listener);
	}
	
	@Override
	public void removeCharListener(CharListener listener)
	{
		listenerList.remove(CharListener.class,listener);		
	}
	
	/**
	 * Called from the reader thread, so every listener runs there and further reading waits until
	 * all of them return.
	 */
	protected void fireCharRead(char[] characters)
	{
		// In the order they were added, so that a listener collecting the output has the chunk
		// before a later sendAndWait listener wakes the waiting caller.
		Object[] listeners = listenerList.getListenerList();
		for (int i = 0; i < listeners.length; i += 2)
		{
			if (listeners[i] == CharListener.class)
			{
				((CharListener)listeners[i + 1]).charRead(characters);
			}
		}
	}
	
	protected void fireExceptionCaught(IOException exception)
	{
		Object[] listeners = listenerList.getListenerList();
		for (int i = 0; i < listeners.length; i += 2)
		{
			if (listeners[i] == CharListener.class)
			{
				((CharListener)listeners[i + 1]).exceptionCaught(exception);
			}
		}		
	}
	
	protected void fireConnectionClosed()
	{
		Object[] listeners = listenerList.getListenerList();
		for (int i = 0; i < listeners.length; i += 2)
		{
			if (listeners[i] == CharListener.class)
			{
				((CharListener)listeners[i + 1]).connectionClosed();
			}
		}		
	}

	
	/**
	 * Each pass takes whatever bytes are already buffered, or blocks for one data byte when none
	 * are, and delivers them as one chunk. End of stream reports closure and ends the thread, and
	 * an IOException is reported once and also ends it.
	 */
	private class CallbackReader implements Runnable
	{

		@Override
		public void run()
		{
			try
			{
				while (true)
				{
					// Example: with 5 bytes available holding IAC WILL ECHO followed by 'o' and
					// 'k', the array gets size 5, but only 2 slots are filled and copyOf trims it
					// to 2.
					int avail = is.available();
					if (avail < 0)
						throw new IOException("available < 0");
					char[] characters = new char[avail];
					// Telnet commands among the available bytes give fewer characters than bytes,
					// so the loop ends when no byte is left instead of waiting for more output.
					int count = 0;
					while (count < characters.length && is.available() > 0)
					{
						// Each byte is widened to a char unchanged, so values 0x80 to 0xFF become
						// single Latin-1 characters rather than decoded multibyte text.
						characters[count++]=(char)readNextDataChar();
					}
					characters = Arrays.copyOf(characters, count);
					if (characters.length==0)
					{
						// Blocks until data arrives; -1 means the peer closed the stream.
						int c = readNextDataChar();
						if (c==-1)
						{
							fireConnectionClosed();
							return;
						}
						characters = new char[]{(char)c};							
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
	
	private CallbackReader reader = new CallbackReader();
	
	/**
	 * Closing the socket makes a blocked read in the reader thread throw, which reaches the
	 * listeners as exceptionCaught.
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
				throw new RuntimeException(ioe);
			}
		}			
	}
	
	/**
	 * Socket creation sits behind this factory so that setSocketFactory can substitute another
	 * source of connections within the package.
	 */
	static class SocketFactory
	{
		public Socket createSocket(String host, int port) throws UnknownHostException, IOException
		{
			return new Socket(host,port);
		}
	}
	
	void setSocketFactory(SocketFactory socketFactory)
	{
		this.socketFactory=socketFactory;
	}
	
	private SocketFactory socketFactory = new SocketFactory();
	
	public void connect(String host) throws IOException, UnknownHostException
	{
		// Default Telnet port. "host:8023" connects to host on port 8023, and a non-numeric port
		// makes parseInt throw NumberFormatException.
		int port = 23;
		if (host != null && host.contains(":"))
		{
			int sep = host.indexOf(":");
			port = Integer.parseInt(host.substring(sep + 1));
			host = host.substring(0,sep);
		}
		connection = socketFactory.createSocket(host,port);
		// No handshake is performed
		is = connection.getInputStream();
		os = connection.getOutputStream();

		// The reader starts only after both streams are set, since it reads from is and its
		// negotiation replies write to os.
		readerThread = new Thread(reader,"TelnetClient-SocketReader: " + host);
		readerThread.setPriority(Thread.MIN_PRIORITY);
		readerThread.start();

	}
	
	/**
	 * Reads next character
	 */
	private int readNextChar() throws IOException
	{
		return is.read();
	}
	
	/**
	 * Reads next byte, and handles TELNET
	 */
	private int readNextDataChar() throws IOException
	{
		int c;
		do
		{
			c = readNextChar();
		}
		while (c == IAC && c != -1 && readCommand());
		return c;
	}
	
	/**
	 * Reads the next command and answers the options it accepts
	 */
	private boolean readCommand() throws IOException
	{
		// Only option negotiation is parsed. WILL, DO, DONT and WONT also consume their option
		// byte, and any other command byte is taken alone.
		int cmd = readNextChar();
		if (cmd == OP_WILL)
		{
			switch (readNextChar())
			{
				case CMD_ECHO:
					sendDo(CMD_ECHO);
					break;
				case CMD_SUPPRESS_GO_AHEAD:
					sendDo(CMD_SUPPRESS_GO_AHEAD);
					break;
				// Other offered options get no reply.
				default:
			}
		}
		else if (cmd == OP_DO)
		{
			// Every requested option is refused; for example, IAC DO 0x18 is answered with IAC
			// WONT 0x18.
			sendWont(readNextChar());
		}
		else if (cmd == OP_DONT || cmd == OP_WONT)
		{
			readNextChar();
		}
		return true;
	}
	
	private void sendWont(int cmd) throws IOException
	{
		byte data[] = new byte[] { (byte)IAC, (byte)OP_WONT, (byte)cmd };
		send(data);
	}
	
	private void sendDo(int cmd) throws IOException
	{
		byte data[] = new byte[] { (byte)IAC, (byte)OP_DO, (byte)cmd };
		send(data);
	}
	
	@Override
	public void send(byte[] data) throws IOException
	{
		os.write(data);
		os.flush();
	}
	
	@Override
	public void send(byte data) throws IOException
	{
		os.write(data);
		os.flush();
	}
	
	/**
	 * Temporary listener of one sendAndWait call. It answers each appearance of receivedToken with
	 * tokenToContinue and restarts its collected text. It sets done under the shared lock once
	 * untilToken is seen, the stream ends or a read fails.
	 */
	private class SynchronListener implements CharListener
	{
		StringBuilder read = new StringBuilder();
		IOException sendException;
		IOException receiveException;
		boolean done;
		final String receivedToken;
		final byte tokenToContinue;
		final String untilToken;
		final Object lock;
		private SynchronListener(String receivedToken, byte tokenToContinue, String untilToken, Object lock)
		{
			this.receivedToken = receivedToken;
			this.tokenToContinue = tokenToContinue;
			this.untilToken = untilToken;
			this.lock=lock;
		}
		
		@Override
		public void charRead(char[] characters)
		{
			read.append(characters);
			// Matching runs on everything collected since the last reset, so a token split across
			// two chunks is still found.
			if (receivedToken != null && read.toString().contains(receivedToken))
			{
				try
				{
					send(tokenToContinue);
				}
				catch (IOException ex)
				{
					// A failed continue send is kept for the waiting caller instead of being
					// thrown on the reader thread.
					sendException=ex;
				}
				// Clearing after a continue stops the same receivedToken from matching again on
				// the next chunk.
				read = new StringBuilder();
			}
			// Only text received since the last continue is checked.
			if (untilToken != null && read.toString().contains(untilToken))
			{
				callNotify();
			}
		}
		
		@Override
		public void connectionClosed()
		{
			callNotify();			
		}
		
		@Override
		public void exceptionCaught(IOException exception)
		{
			receiveException = exception;
			callNotify();
		}
		
		/**
		 * done is set inside the lock, so the waiter's check and wait cannot miss this notify.
		 */
		private void callNotify()
		{
			synchronized (lock)
			{
				done = true;
				lock.notifyAll();
			}			
		}
	}
	
	@Override
	public void sendAndWait(String txt, String receivedToken, byte tokenToContinue, String untilToken, boolean appendNewline) throws IOException,
	        InterruptedException
	{
		Object lock = new Object();
		SynchronListener listener = new SynchronListener(receivedToken,tokenToContinue,untilToken,lock);
		// The listener is registered before the send, so no reply byte can arrive unseen.
		addCharListener(listener);
		if (appendNewline)
			send(txt);
		else
			send(txt.getBytes());
		synchronized (lock)
		{
			// The deadline counts from after the send. With the default 10 seconds, a spurious
			// wakeup re-waits only for what is left, and on timeout the method returns normally
			// with no error.
			long deadline = System.nanoTime() + unit.toNanos(time);
			long remaining;
			while (!listener.done && (remaining = deadline - System.nanoTime()) > 0)
			{
				TimeUnit.NANOSECONDS.timedWait(lock,remaining);
			}
		}
		// Removed once the wait ends, so later chunks no longer reach this listener.
		removeCharListener(listener);
		// A send failure is thrown in preference to a read failure when both occurred.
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
	 * Applies to waits started after this call.
	 */
	public void setTimeout(long time, TimeUnit unit)
	{
		this.time=time;
		this.unit=unit;	
	}
	
	public void waitForClose() throws InterruptedException, RuntimeException
	{
		// Waits at most the timeout for the reader thread to end, which it does at end of stream
		// or on a read error; only then is the socket closed.
		unit.timedJoin(readerThread,time);
		if (readerThread.isAlive())
			throw new RuntimeException("Reader is still running");
		destroy();		
	}
}
