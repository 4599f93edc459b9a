/*
 * Connects a terminal-style view to a Telnet device. Received text goes through the
 * escape-filtering appendToPanel, and typed characters are sent one byte each. A lost connection
 * is reopened on the next key press, and that key is not sent. When a user and password are given,
 * they are sent as two lines right after each connect, without waiting for a prompt.
 */
package hmi.network.telnet;

import java.io.IOException;
import java.net.ConnectException;

public class TelnetInterface extends TelnetProtocolInterface
{
	private TelnetClient telnetClient = new TelnetClient();
	private String address;
	private String user;
	private String password;
	/**
	 * Cleared by the listener on close or read error, which makes the next send reconnect.
	 */
	private boolean connected = false;
	
	public TelnetInterface(String address)
	{
		this.address = address;
		telnetClient.setCharListener(new CharListener()
		{
			@Override
			public void charRead(char[] characters)
			{
				appendToPanel(new String(characters));
			}
			
			@Override
			public void connectionClosed()
			{
				appendToPanel("Connection closed, Press return to reconnect\n");
				connected = false;
			}
			
			@Override
			public void exceptionCaught(IOException cause)
			{
				appendToPanel("Exception in read (" + cause.toString() + "), Press return to reconnect\n");
				connected = false;
			}
		});
	}
	
	public TelnetInterface(String address, String user, String password)
	{
		this(address);
		this.user = user;
		this.password = password;
	}
	
	@Override
	public void connect()
	{
		reconnect();
	}
	
	private void reconnect()
	{
		try
		{
			synchronized (this)
			{
				// Each reconnect reuses the same TelnetClient, opening a new socket and reader
				// thread while the registered listener stays.
				telnetClient.connect(address);
				connected = true;
			}
			if (user != null && password != null)
			{
				telnetClient.send(user);
				telnetClient.send(password);
			}
		}
		catch (IOException e)
		{
			if (e instanceof ConnectException)
			{
				appendToPanel("Connection refused by the device\n");
			}
			else
			{
				appendToPanel("IOException while connecting /log on to server\n");
			}
		}
	}
	
	@Override
	protected synchronized void send(char character) throws IOException
	{
		if (!connected)
		{
			reconnect();
		}
		else
		{
			// The byte cast keeps only the low 8 bits of the char.
			telnetClient.send((byte)character);
		}
	}
	
	public TelnetClient getTelnetClient()
	{
		return telnetClient;
	}
}
