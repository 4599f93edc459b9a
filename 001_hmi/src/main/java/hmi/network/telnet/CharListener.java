/*
 * Callbacks through which a reader hands over received text chunks, a read failure or end of
 * stream.
 */
package hmi.network.telnet;

import java.io.IOException;
import java.util.EventListener;

public interface CharListener extends EventListener
{
	
	public void charRead(char[] characters);
	
	public void exceptionCaught(IOException cause);
	
	public void connectionClosed();
	
}
