/*
 * Adds a writable stdin to the output-capturing launcher: start opens a buffered PrintWriter on
 * the process input, and each write flushes immediately so the child receives it at once.
 */
package hmi.common.utils.exelauncher;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

public class StdInOutExeLauncher extends StdOutExeLauncher {
	private PrintWriter stdin;
	
	public StdInOutExeLauncher(String[] cmd) {
		super(cmd);
	}

	public void start() throws IOException {
		super.start();
		// stdin stays null until start, so writing earlier fails.
		stdin = new PrintWriter(new BufferedOutputStream(process.getOutputStream()));
	}
	
	public void writeToStdin(String s) {
		stdin.print(s);
		stdin.flush();
	}
	
	public void closeStdin() {
		stdin.flush();
		stdin.close();
	}
	
	public void copyFileToStdin(File f) throws FileNotFoundException,IOException {
		FileInputStream is = new FileInputStream(f);
		int ch = 0;
		StringBuffer sb = new StringBuffer();
		try {
			// The whole file is held in memory, each byte appended as one char, then sent in a
			// single write.
			while ((ch=is.read())!=-1) {
				sb.append((char)ch);
			}
		} finally {
			is.close();
		}
		writeToStdin(sb.toString());
	}
	
	public PrintWriter getStdin() {
		return stdin;
	}
}
