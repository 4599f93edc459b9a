/*
 * Contract for a line-oriented network client. It offers raw and text sends, sends that block
 * until an expected token appears in the reply, and registration of listeners that receive the
 * incoming characters.
 */
package hmi.network.telnet;

import java.io.IOException;

public interface NetworkProtocolClient
{
	void send(String txt) throws IOException;
	
	void send(byte[] data) throws IOException;
	
	void send(byte data) throws IOException;
	
	void sendAndWait(String txt, String receivedToken, byte tokenToContinue, String untilToken) throws IOException,
	        InterruptedException;
	
	void sendAndWait(String txt, String untilToken) throws IOException, InterruptedException;
	
	void sendAndWait(String txt, String untilToken, boolean appendNewline) throws IOException, InterruptedException;
	
	/**
	 * The full form that every other sendAndWait variant in the abstract base reduces to.
	 */
	void sendAndWait(String txt, String receivedToken, byte tokenToContinue, String untilToken, boolean appendNewline)
	        throws IOException, InterruptedException;
	
	void addCharListener(CharListener listener);
	
	void removeCharListener(CharListener listener);
}
