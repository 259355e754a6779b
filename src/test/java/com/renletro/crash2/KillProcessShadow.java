package com.renletro.crash2;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * Process.killProcess as on a device: the caller goes no further. It records the kill, then
 * throws ProcessKilled, so CrashHandler's System.exit after it never ends the test JVM. Set for
 * all tests in robolectric.properties, because every app start installs CrashHandler.
 */
@Implements(android.os.Process.class)
public class KillProcessShadow extends ShadowProcess {

	/**
	 * This is an Error, not an Exception, so catch (Exception) blocks on the way up cannot swallow
	 * it and go on to System.exit.
	 */
	public static class ProcessKilled extends Error {
		ProcessKilled(int pid) {
			super("process " + pid + " killed");
		}
	}

	@Implementation
	protected static void killProcess(int pid) {
		// The kill is recorded first, so ShadowProcess.wasKilled sees the pid even though the call
		// never returns.
		ShadowProcess.killProcess(pid);
		throw new ProcessKilled(pid);
	}
}
