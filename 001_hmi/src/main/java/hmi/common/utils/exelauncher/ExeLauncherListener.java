package hmi.common.utils.exelauncher;

/**
 * Callbacks from ExeLauncher: processStarted after start, processExited from waitForCompletion,
 * processTerminated after destroy.
 */
public interface ExeLauncherListener {
	
	void processStarted(ExeLauncher launcher);
	
	void processTerminated(ExeLauncher launcher);

	void processExited(ExeLauncher launcher, int exitCode);

	
}
