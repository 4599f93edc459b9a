/*
 * Runs LibraryHelper.main with System.out captured, once without arguments for the platform name
 * and once with a library name, which must equal System.mapLibraryName of the name, an underscore
 * and that platform.
 */
package hmi.common.os;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class LibraryHelperTest {

	/** main prints the platform's os_arch name, and with a library name that library's platform file name. */
	@Test
	void mainPrintsPlatformAndLibraryName() {
		String platform = runMain();
		assertTrue(platform.matches("[a-z0-9]+_[a-z0-9_]+"), platform);
		assertEquals(System.mapLibraryName("testLib_" + platform), runMain("testLib"));
	}

	private static String runMain(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			LibraryHelper.main(args);
		} finally {
			System.setOut(out);
		}
		// trim drops the trailing line break, so the text compares directly.
		return bytes.toString().trim();
	}
}
