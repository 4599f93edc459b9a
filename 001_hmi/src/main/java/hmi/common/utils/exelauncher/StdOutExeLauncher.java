package hmi.common.utils.exelauncher;

import hmi.common.utils.streamlogging.StreamLogger;

import java.io.InputStream;

/**
 * Use this class to launch processes of which you want to capture the output
 * in a StringBuffer (as opposed to an inputstream that has to be manually 
 * read. Note that using this class may lead to very heavy memory consumption.
 *
 */
public class StdOutExeLauncher extends ExeLauncher {
		
	public StdOutExeLauncher(String[] cmd,String charsetName) {
		super(cmd,charsetName);
	}
	
	public StdOutExeLauncher(String[] cmd) {
		super(cmd,(String)null);
	}
	
	/**
	 * Both streams are kept whole in memory for getStdout and getStderr.
	 */
	protected StreamLogger getStdErrLogger(InputStream is) {
		return new CollectingStreamLogger(is); 
	}

	protected StreamLogger getStdOutLogger(InputStream is) {
		return new CollectingStreamLogger(is); 
	}
	
	/**
	 * The cast holds only for loggers made by this class, and only after start.
	 */
	public String getStdout() {
		return ((CollectingStreamLogger)stdout).toString();
	}
	
	public String getStderr() {
		return ((CollectingStreamLogger)stderr).toString();
	}
	
	/**
	 * Call after start; lines already printed are not replayed to the writer.
	 */
	public void setStdoutLinePrintWriter(LinePrintWriter writer) {
		((CollectingStreamLogger)stdout).setLinePrintWriter(writer);		
	}
	
	public void setStderrLinePrintWriter(LinePrintWriter writer) {
		((CollectingStreamLogger)stderr).setLinePrintWriter(writer);		
	}
	
	class CollectingStreamLogger extends StreamLogger {
		private StringBuffer sb;
		private LinePrintWriter lineWriter;
		
		public CollectingStreamLogger(InputStream is) {
			super(is,null,getCharset());
			sb = new StringBuffer();
		}

		protected void print(String line) {
			// Every line is stored followed by '\n': lines "a" and "b" give "a\nb\n".
			sb.append(line).append('\n');
			if (lineWriter!=null) {
				lineWriter.println(line);
			}
		}
		
		public String toString() {
			return sb.toString();
		}
		
		void setLinePrintWriter(LinePrintWriter w) {
			lineWriter = w;
		}
	}
	
	public interface LinePrintWriter {
		public void println(String s);
	}
}
