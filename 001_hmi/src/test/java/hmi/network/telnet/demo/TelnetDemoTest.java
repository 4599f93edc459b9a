package hmi.network.telnet.demo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import hmi.stubs.TelnetDevice;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

class TelnetDemoTest {

	/** Each execute returns the output up to its own prompt, which println then ends. */
	@Test
	void syncDemoPrintsEachCommandsOutput() throws Exception {
		String out = runAgainstDevice(SyncTelnetDemo::main);
		String nl = System.lineSeparator();
		// The device ends lines with CR LF, and println adds the platform separator after each
		// prompt.
		assertInOrder(out, "admin\r\nPassword:" + nl, "\r\n*(MSP)>" + nl, "enable\r\n*(MSP)#" + nl, "serviceshell start\r\n->" + nl,
				"exit\r\n*(MSP)#" + nl);
	}

	/** The service shell session, then the show commands through the pager and logout without saving. */
	@Test
	void asyncDemoRunsBothSessions() throws Exception {
		String out = runAgainstDevice(AsyncTelnetDemo::main);
		assertInOrder(out, "serviceshell start\r\n->", "(y/n) Y\r\nConfiguration saved.", "Connection closed, Reader stopped",
				"show running-config script", "interface 1/24 shutdown", "show port all", "--More-- or (q)uit", "1/24  enabled  down",
				"show sysinfo", "show mac-addr-table", "02:00:00:00:01:17", "igmpsnooping", "01:00:5e:00:00:fb", "(y/n) n",
				"Connection closed, Reader stopped");
	}

	/**
	 * Both demos' main methods fit this, so one runner serves both.
	 */
	private interface Demo {
		void main(String... args) throws Exception;
	}

	private static String runAgainstDevice(Demo demo) throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ServerSocket device = TelnetDevice.start("admin", "private", 0)) {
			// Output is captured only while the demo runs; try-with-resources closes the device
			// before the finally restores System.out.
			System.setOut(new PrintStream(bytes, true));
			demo.main("127.0.0.1:" + device.getLocalPort(), "admin", "private");
		} finally {
			System.setOut(stdout);
		}
		return bytes.toString();
	}

	private static void assertInOrder(String out, String... parts) {
		int at = 0;
		for (String part : parts) {
			// Each search starts after the previous match, so a part listed twice, like
			// "Connection closed, Reader stopped", must occur twice.
			at = out.indexOf(part, at);
			assertTrue(at >= 0, "missing " + part + " in:\n" + out);
			at += part.length();
		}
	}
}
