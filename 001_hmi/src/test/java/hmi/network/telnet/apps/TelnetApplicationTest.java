package hmi.network.telnet.apps;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hmi.stubs.TelnetDevice;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.net.ServerSocket;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.junit.jupiter.api.Test;

class TelnetApplicationTest {

	/** The device browser's telnet window: login prompt, then a command typed into the terminal and its output. */
	@Test
	void showsLoginPromptAndCommandOutput() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs an X display; bash .ci/run starts Xvfb");
		try (ServerSocket device = TelnetDevice.start("admin", "private", 0)) {
			TelnetApplication[] app = new TelnetApplication[1];
			SwingUtilities.invokeAndWait(() -> app[0] = new TelnetApplication("127.0.0.1:" + device.getLocalPort(),
					WindowConstants.DISPOSE_ON_CLOSE));
			try {
				JTextArea terminal = find(app[0], JTextArea.class); 
				waitFor(terminal, "User:");
				// a key without a character (Home) sends nothing, so the login typed after it arrives whole
				SwingUtilities.invokeAndWait(() -> terminal.dispatchEvent(new KeyEvent(terminal, KeyEvent.KEY_PRESSED, 0, 0,
						KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED)));
				type(terminal, "admin\nprivate\nshow sysinfo\n");
				waitFor(terminal, "System name ........ MSP");
				waitFor(terminal, "Ports .............. 24\n*(MSP)>");
			} finally {
				SwingUtilities.invokeAndWait(app[0]::dispose);
			}
		}
	}

	/** Without an address, cancelling its dialog closes a frame that does not exit on close, and leaves the JVM running. */
	@Test
	void cancelledAddressClosesOnlyTheFrame() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs an X display; bash .ci/run starts Xvfb");
		TelnetApplication[] app = new TelnetApplication[1];
		SwingUtilities.invokeLater(() -> app[0] = new TelnetApplication(null, WindowConstants.DISPOSE_ON_CLOSE));
		for (int i = 0; i < 50 && app[0] == null; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					SwingUtilities.invokeAndWait(window::dispose);
				}
			}
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> assertFalse(app[0].isDisplayable()));
	}

	private static void type(JTextArea terminal, String keys) throws Exception {
		for (char key : keys.toCharArray()) {
			SwingUtilities.invokeAndWait(() -> terminal.dispatchEvent(new KeyEvent(terminal, KeyEvent.KEY_PRESSED, 0, 0,
					key == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(key), key)));
		}
	}

	private static void waitFor(JTextArea terminal, String text) throws Exception {
		for (int i = 0; i < 50 && !terminal.getText().contains(text); i++) {
			Thread.sleep(100);
		}
		assertTrue(terminal.getText().contains(text), terminal.getText());
	}

	private static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
