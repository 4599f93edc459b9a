package hmi.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BrowserUtilitiesTest {

	/** main hands each URL to the system's browser command: the stand-in stubs/browser/mozilla, put first on PATH. */
	@Test
	void mainOpensEachUrlInTheBrowserCommand(@TempDir Path dir) throws Exception {
		Path log = dir.resolve("browser.log");
		// A separate JVM, so the changed PATH applies to the commands main starts.
		ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), BrowserUtilities.class.getName(), "http://127.0.0.1/base/system/event_log.html",
				"http://127.0.0.1");
		// The stubs/browser folder comes first on PATH, so the mozilla command is found there.
		pb.environment().put("PATH", Path.of("stubs", "browser").toAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		// Each URL the command receives is expected as one line of this log.
		pb.environment().put("BROWSER_LOG", log.toString());
		assertEquals(0, pb.inheritIO().start().waitFor());
		// main does not wait for the browser commands it starts.
		for (int i = 0; i < 50 && (!Files.exists(log) || Files.readAllLines(log).size() < 2); i++) {
			Thread.sleep(100);
		}
		// Compared as a set, because the commands run on their own and may log in either order.
		assertEquals(Set.of("http://127.0.0.1/base/system/event_log.html", "http://127.0.0.1"), new HashSet<>(Files.readAllLines(log)));
	}
}
