package hmi.network.telnet.demo;

import hmi.network.telnet.SyncTelnet;

public class SyncTelnetDemo {
	
	private static final String PROMPT = "*(MSP)>";
	private static final String ENABLED_PROMPT = ")#";
	
	public static void main(String... args) throws Exception
	{
		SyncTelnet main = new SyncTelnet();
		main.connect("10.115.49.212");

		// Each call prints the output returned while waiting for the given prompt.
		System.out.println(main.execute("admin", "Password:"));
		System.out.println(main.execute("private", PROMPT));
		System.out.println(main.execute("enable", ENABLED_PROMPT));
		String serviceShellOutput = main.execute("serviceshell start" ,"->");
		System.out.println(serviceShellOutput);
		
		System.out.println(main.execute("exit", ")#"));
		// Runs only if every execute call succeeds.
		main.destroy();
	}
}
