/*
 * Logs in over telnet with SyncTelnet, taking host, user and password from the arguments, and
 * prints the output that execute returns for each command paired with its expected prompt. It then
 * starts the service shell, leaves it with exit, and calls destroy.
 */
package hmi.network.telnet.demo;

import hmi.network.telnet.SyncTelnet;

public class SyncTelnetDemo {
	
	private static final String PROMPT = "*(MSP)>";
	private static final String ENABLED_PROMPT = ")#";
	
	/**
	 * @param args host[:port] user password
	 */
	public static void main(String... args) throws Exception
	{
		SyncTelnet main = new SyncTelnet();
		main.connect(args[0]);

		System.out.println(main.execute(args[1], "Password:"));
		System.out.println(main.execute(args[2], PROMPT));
		System.out.println(main.execute("enable", ENABLED_PROMPT));
		String serviceShellOutput = main.execute("serviceshell start" ,"->");
		System.out.println(serviceShellOutput);
		
		System.out.println(main.execute("exit", ")#"));
		main.destroy();
	}
}
