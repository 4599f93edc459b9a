/*
 * Opens the help window through HelpSystem.createInstance with command-line style arguments, then
 * checks on a real display that the frame named HELP_SYSTEM is showing with the given title and
 * size and that its page text comes to hold the expected words; disposeSingleton runs in finally
 * even when an assertion fails.
 */
package hmi.common.utils.helpsystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;

import javax.swing.JEditorPane;

import org.junit.jupiter.api.Test;

class HelpSystemTest {

	/** The device browser's Help menu: MainHelp.hs, in a language without a help set of its own. */
	@Test
	void showsTheDeviceBrowsersHelpPage() throws Exception {
		// Skips rather than fails when no display is available.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs an X display; bash .ci/run starts Xvfb");
		HelpSystem.createInstance(new String[] { "-indexFile", "MainHelp.hs", "-help", "", "-title", "Help", "-lang", "de",
				"-permanentMode", "true" });
		try {
			// get() throws if no open frame carries that name.
			Frame frame = Arrays.stream(Frame.getFrames()).filter(f -> "HELP_SYSTEM".equals(f.getName())).findFirst().get();
			assertTrue(frame.isShowing());
			assertEquals("Help", frame.getTitle());
			assertEquals(new Dimension(1000, 750), frame.getSize());
			JEditorPane page = find(frame, JEditorPane.class);
			// The page text may fill in after the frame shows, so this polls at most 50 times 100
			// ms, about 5 s, before the final assertion, which prints the text on failure.
			for (int i = 0; i < 50 && !page.getText().contains("discovery scan"); i++) {
				Thread.sleep(100);
			}
			assertTrue(page.getText().contains("discovery scan"), page.getText());
		} finally {
			HelpSystem.disposeSingleton();
		}
	}

	/**
	 * Depth-first search that returns the first component of the given type in child order, or
	 * null when there is none.
	 */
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
