/*
 * Runs one command and returns its output up to an end token.
 */
package hmi.network.telnet;

import java.io.IOException;

public interface SyncCLI
{
	public String execute(String txt, String untilToken) throws IOException, InterruptedException;	
}
