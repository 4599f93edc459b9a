/*
 * Runs an external command and drains its stdout and stderr on two background threads through
 * StreamLogger instances, notifying registered listeners when the process starts, exits or is
 * destroyed. start must be called first, because every other method uses the process or the
 * threads it creates. Subclasses change how output is consumed by overriding getStdOutLogger and
 * getStdErrLogger, which start calls once each.
 */
package hmi.common.utils.exelauncher;

import hmi.common.utils.streamlogging.StreamLogger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ExeLauncher {
	private String[] command;
	protected Process process;
	private Thread stdoutThread;
	protected StreamLogger stdout;
	private Thread stderrThread;
	protected StreamLogger stderr;
	private final String charsetName;
	/**
	 * Listeners are notified in registration order; addExeLauncherListener skips a listener that
	 * is already present by equals.
	 */
	private List<ExeLauncherListener> listeners = new ArrayList<ExeLauncherListener>();
	
	public ExeLauncher(String[] cmd,String charsetName) {
		this.command = cmd;
		this.charsetName = charsetName;
	}
	
	public Process getProcess() {
		return process;
	}

	public void addExeLauncherListener(ExeLauncherListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}
	
	public void removeExeLauncherListener(ExeLauncherListener l) {
		listeners.remove(l);
	}
	
	public void start() throws IOException {
		process = Runtime.getRuntime().exec(command);
		// Both streams are read on their own threads so the child is not left blocked on a full
		// pipe.
		stdout = getStdOutLogger( new BufferedInputStream(process.getInputStream()));
		stderr = getStdErrLogger( new BufferedInputStream(process.getErrorStream()));
		stdoutThread = new Thread(stdout);
		stdoutThread.start();
		stderrThread = new Thread(stderr);
		stderrThread.start();
		//propagate:
		for (ExeLauncherListener l : listeners) {
			// A failing listener only prints its stack trace; the remaining listeners are still
			// notified.
			try { l.processStarted(this); } catch (Exception e) { e.printStackTrace(); }
		}
	}
	
	Charset getCharset() {
		// A null name selects the platform default; an unknown name makes Charset.forName throw.
		if (charsetName!=null) {
			return Charset.forName(charsetName);
		} else {
			return Charset.defaultCharset();
		}
	}
	
	protected StreamLogger getStdErrLogger(InputStream is) {
		return new StreamLogger(is,null,getCharset()); 
	}

	protected StreamLogger getStdOutLogger(InputStream is) {
		return new StreamLogger(is,null,getCharset()); 
	}
	
	public void waitForCompletion() {
		try {
			// Joining the reader threads first means all output is logged before listeners hear
			// processExited; an interrupt silently skips the notification.
			stdoutThread.join();
			stderrThread.join();
			int exitCode = process.waitFor();
			//propagate:
			for (ExeLauncherListener l : listeners) {
				try { l.processExited(this, exitCode); } catch (Exception e) { e.printStackTrace(); }
			}
		} catch (InterruptedException e) {}
	}
	
	public int getReturnCode() {
		// exitValue throws IllegalThreadStateException while the process still runs, which
		// isRunning relies on.
		return process.exitValue();
	}
	
	public boolean isRunning() {
		try {
			process.exitValue();
			return false;
		} catch (IllegalThreadStateException ex) {
			return true;
		}
	}
	
	public void destroy() {
		destroy(false);
	}
	
	public void destroy(boolean forcibly) {
		// Listeners get processTerminated right after the request, even though destroy does not
		// wait for the process to end.
		if (forcibly) {
			this.process.destroyForcibly();	
		} else {
			this.process.destroy();
		}
		//propagate:
		for (ExeLauncherListener l : listeners) {
			try { l.processTerminated(this); } catch (Exception e) { e.printStackTrace(); }
		}
		
	}
}
