package hmi.common.utils.exelauncher;

import java.io.BufferedInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * For a process started by a StdInOutExeLauncher: System.in may have been replaced or closed by
 * the code running in it, so fix() sets it back to a buffered stream on the process's own stdin,
 * through which the parent's writeToStdin arrives.
 */
public class StdIn {
	/**
	 * The stream fix() installed last, guarded by the class lock.
	 */
	private static InputStream stdin;

	private StdIn() {
	}

	/**
	 * Calling it again keeps the stream it set, and with it any bytes already buffered.
	 */
	public static synchronized void fix() throws IOException {
		// A process started without a stdin has an invalid descriptor.
		if (!FileDescriptor.in.valid()) {
			throw new IOException("The process has no stdin");
		}
		// A System.in replaced since the last call is reset.
		if (System.in != stdin) {
			// Wraps the descriptor itself, not the old System.in, which may be closed.
			stdin = new BufferedInputStream(new FileInputStream(FileDescriptor.in));
			System.setIn(stdin);
		}
	}
}
