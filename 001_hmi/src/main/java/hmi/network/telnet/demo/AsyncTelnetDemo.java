/*
 * Runs two scripted telnet sessions, one after the other, against the host given on the command
 * line. Each session connects a TelnetClient and uses a CharListener that prints every received
 * character chunk and end-of-read events to standard output. It then logs in with the given user
 * and password and issues commands through sendAndWait, each paired with the prompt text expected
 * back. The second session also passes a space byte to answer paged output.
 */
package hmi.network.telnet.demo;

import hmi.network.telnet.CharListener;
import hmi.network.telnet.TelnetClient;

import java.io.IOException;

public class AsyncTelnetDemo {
	
	private static String host;
	private static String user;
	private static String password;
	
	/**
	 * @param args host[:port] user password
	 */
	public static void main(String... args) throws Exception
	{
		// args needs at least three entries, or an ArrayIndexOutOfBoundsException ends the run.
		// The host string, including any :port, goes to connect unchanged.
		host = args[0];
		user = args[1];
		password = args[2];
		serviceShellTest();
		showRunning();
	}
	
	private static void serviceShellTest() throws InterruptedException, RuntimeException, IOException
	{
		TelnetClient main = new TelnetClient();
		main.connect(host);
		main.setCharListener(new CharListener() {
			@Override
			public void charRead(char[] characters) {
				System.out.print(characters);
			}

			@Override
			public void connectionClosed() {
				System.out.println("Connection closed, Reader stopped");
			}

			@Override
			public void exceptionCaught(IOException cause) {
				System.out.println("Exception in read, Reader stopped");
			};

		});
		
		final String PROMPT = "*(MSP)>";
		final String ENABLED_PROMPT = ")#";
		
		main.sendAndWait(user, "Password:");
		main.sendAndWait(password, PROMPT);
		main.sendAndWait("enable", ENABLED_PROMPT);
		main.sendAndWait("serviceshell start" ,"->");
		main.sendAndWait("exit", ")#");
		// logout and the Y and N answers are sent without an expected reply, then waitForClose is
		// called last for the session to end.
		main.send("logout");
		main.send("Y");
		main.send("N");
		main.waitForClose();
	}
	
	private static void showRunning() throws InterruptedException, RuntimeException, IOException
	{
		TelnetClient main = new TelnetClient();
		main.connect(host);
		main.setCharListener(new CharListener() {
			@Override
			public void charRead(char[] characters) {
				System.out.print(characters);
			}

			@Override
			public void connectionClosed() {
				System.out.println("Connection closed, Reader stopped");
			}

			@Override
			public void exceptionCaught(IOException cause) {
				System.out.println("Exception in read, Reader stopped");
			};

		});
		
		final String PROMPT = "*(MSP)>";
		final String ENABLED_PROMPT = ")#";
		final String MORE_OR_QUIT = "--More-- or (q)uit";
		final String MORE_TOKEN = " "; 
		
		
		main.sendAndWait(user, "Password:");
		main.sendAndWait(password, PROMPT);
		main.sendAndWait("enable", ENABLED_PROMPT);
		// exit leaves enabled mode, so it waits for the plain PROMPT rather than ENABLED_PROMPT
		// before the show commands.
		main.sendAndWait("show running-config script", ENABLED_PROMPT);
		main.sendAndWait("exit", PROMPT);
	
		// This four-argument form passes the paging text, the single byte of a space (0x20) to
		// send for it, and the prompt that ends the output.
		main.sendAndWait("show port all", MORE_OR_QUIT, MORE_TOKEN.getBytes()[0], PROMPT);
		main.sendAndWait("show sysinfo", MORE_OR_QUIT, MORE_TOKEN.getBytes()[0], PROMPT);
		main.sendAndWait("show mac-addr-table", MORE_OR_QUIT, MORE_TOKEN.getBytes()[0], PROMPT);
		main.sendAndWait("show mac-filter-table igmpsnooping", MORE_OR_QUIT, MORE_TOKEN.getBytes()[0], PROMPT);
		
		// The last argument is null because the n answer ends the logout and no further prompt is
		// expected.
		main.sendAndWait("logout", "Would you like to save them now? (y/n)", "n".getBytes()[0], null);
		
		main.waitForClose();
	}
}
