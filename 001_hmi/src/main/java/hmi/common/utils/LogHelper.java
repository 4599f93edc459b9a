package hmi.common.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Easier access to the logging system.
 */
public abstract class LogHelper {
	/**
	 * Note: This takes the name of the calling class as the logger name.
	 * @return the logger for the calling class.
	 */
	public static Logger getMyLogger() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		// Index 0 is getStackTrace, 1 is this method and 2 is the caller. Calling through another
		// helper would name that helper's class instead.
		String callingClassName = stack[2].getClassName();
		return Logger.getLogger(callingClassName);
	}

	/**
	 * Get the logger belonging to a specified class
	 * @return the logger for the specified class.
	 */
	public static Logger getMyLogger( Class callingClass ) {
		String callingClassName = callingClass.getName();
		return Logger.getLogger(callingClassName);
	}
	/**
	 * Get the logger belonging to a specified class
	 * @return the logger for the specified class.
	 */
	public static Logger getMyLogger( String callingClassName ) {
		return Logger.getLogger(callingClassName);
	}
	
	/**
	 * Print a severe message
	 */
	public static void severe( Logger logger, String... messages ) {
		logMessage( logger, Level.SEVERE, messages );
	}
	
	/**
	 * Print a warning message
	 */
	public static void warning( Logger logger, String... messages ) {
		logMessage( logger, Level.WARNING, messages );
	}
	
	/**
	 * Print an info message
	 */
	public static void info( Logger logger, String... messages ) {
		logMessage( logger, Level.INFO, messages );
	}
	
	/**
	 * Print a fine message
	 */
	public static void fine( Logger logger, String... messages ) {
		logMessage( logger, Level.FINE, messages );
	}
	
	/**
	 * Print a finer message
	 */
	public static void finer( Logger logger, String... messages ) {
		logMessage( logger, Level.FINER, messages );
	}
	
	/**
	 * Print a finest message
	 */
	public static void finest( Logger logger, String... messages ) {
		logMessage( logger, Level.FINEST, messages );
	}
	
	private static void logMessage( Logger logger, Level level, String... messages ) {
		// The message is only concatenated if the level is enabled. A null element appends "null",
		// and no messages at all logs "".
		if( logger.isLoggable( level ) ) {
			StringBuilder msg = new StringBuilder();
			for (String s: messages) {
				msg.append(s);
			}
			logger.log( level, msg.toString() );
		}
	}
	
	/**
	 * @return the class-name of the calling class (to be used in error-messages)
	 */
	public static String getMyClassName() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		// This uses the same frame index as getMyLogger(), so it must be called directly by the
		// class it should name.
		return stack[2].getClassName();
	}
}
