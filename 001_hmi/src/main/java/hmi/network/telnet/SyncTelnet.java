/*
 * Turns a TelnetClient into a blocking command runner. connect registers a listener that collects
 * every received chunk in a shared buffer. execute clears that buffer, sends one line, waits for
 * the end token or the timeout, and returns what arrived. connect must be called before execute.
 */
package hmi.network.telnet;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class SyncTelnet implements SyncCLI
{
	
	private final TelnetClient client = new TelnetClient();
	private final StringBuilder buffer = new StringBuilder();
	private boolean connectionClosed;
	private IOException exceptionCaught;
	
	public void connect(String host) throws IOException
	{
		client.connect(host);
		client.addCharListener(new CharListener()
		{
			@Override
			public void charRead(char[] characters)
			{
				buffer.append(characters);
			}
			
			@Override
			public void connectionClosed()
			{
				connectionClosed = true;
				
			}
			
			@Override
			public void exceptionCaught(IOException exception)
			{
				exceptionCaught= exception; 
			}
		});
	}
	
	@Override
	public String execute(String txt, String endToken) throws IOException, InterruptedException
	{
		buffer.setLength(0);
		client.sendAndWait(txt,endToken);
		// The closed flag is never reset, so once the peer closes, every later execute fails.
		if (connectionClosed)
			throw new InterruptedException();
		if (exceptionCaught != null)
			throw exceptionCaught;
		return buffer.toString();
	}
	
	public void waitForClose() throws InterruptedException
	{
		client.waitForClose();
	}
	
	public void setTimeout(long time, TimeUnit unit)
	{
		client.setTimeout(time,unit);
	}
	
	public void destroy()
	{
		client.destroy();
	}
}
