/*
 * Stops the JVM on OutOfMemoryError or StackOverflowError after printing the throwable and a
 * banner to standard error, using exit status -10; any other throwable is ignored.
 */
package hmi.common.utils.exceptionstuff;

public class ThrowableChecker {

	public static void check(Throwable t) {
		try {

			if (t instanceof OutOfMemoryError || t instanceof StackOverflowError) {
				printThrowableAndExit(t);
			}

		} catch (Throwable th) {
			th.printStackTrace();
			System.err.println("*********************************************************************");
			System.err.println("Error during system exit: " + th.toString());
			System.err.println("-> process will be killed ungracefully now :-(");
			System.err.println("*********************************************************************");
			// halt skips shutdown hooks, so the process ends even when the regular exit failed.
			Runtime.getRuntime().halt(-20);
		}
	}

	private static void printThrowableAndExit(Throwable t) {
		t.printStackTrace();
		System.err.println("=====================================================================");
		System.err.println(t.toString() + " in private Exceptionhandler, trying to stop the program");
		System.err.println("=====================================================================");
		System.exit(-10);
	}

}
