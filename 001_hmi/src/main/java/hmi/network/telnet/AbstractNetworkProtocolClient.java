/*
 * Builds the text-level send operations on the byte-level ones. A string is encoded with the
 * platform default charset and followed by CR LF. The shorter sendAndWait forms forward to the
 * five-argument one, with no continue token and, unless told otherwise, a trailing newline.
 */
package hmi.network.telnet;

import java.io.IOException;

public abstract class AbstractNetworkProtocolClient implements NetworkProtocolClient
{
	
	@Override
	public final void send(String txt) throws IOException
	{
		send(txt.getBytes());
		send("\r\n".getBytes());
	}
	
	@Override
	public final void sendAndWait(String txt, String untilToken) throws IOException, InterruptedException
	{
		// A null received token means no intermediate reply is answered, so the zero continue byte
		// is never used.
		sendAndWait(txt,null,(byte)0,untilToken);
	}
	
	@Override
	public final void sendAndWait(String txt, String untilToken, boolean appendNewline) throws IOException, InterruptedException
	{
		sendAndWait(txt,null,(byte)0,untilToken,appendNewline);
	}
	
	@Override
	public final void sendAndWait(String txt, String receivedToken, byte tokenToContinue, String untilToken) throws IOException,
	        InterruptedException
	{
		sendAndWait(txt,receivedToken,tokenToContinue,untilToken,true);		
	}
}
