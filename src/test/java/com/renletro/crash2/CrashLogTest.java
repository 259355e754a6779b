/*
 * Checks crash logging under Robolectric. The default uncaught-exception handler writes a crash-
 * file and broadcasts ServiceCrash before the process is killed. CrashReport writes a
 * bw-exception- file, and ReaderLog appends to btreader_log.log. newLogs finds the files an action
 * adds to LogDirs.getDir() by comparing listings taken before and after it, and KillProcessShadow
 * turns the kill into a ProcessKilled error the test can catch.
 */
package com.renletro.crash2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.renletro.crash.CrashReport;
import com.renletro.reader.ReaderLog;
import com.renletro.storage.LogDirs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

	/** The new files in the log folder whose names start with prefix, after running action. */
	private static List<File> newLogs(String prefix, Runnable action) {
		// Listing taken before the action, so files already present are excluded; listFiles
		// returns null if the folder is missing, and Arrays.asList then throws
		// NullPointerException.
		List<File> before = Arrays.asList(LogDirs.getDir().listFiles());
		action.run();
		List<File> added = new ArrayList<File>();
		for (File f : LogDirs.getDir().listFiles()) {
			// File.equals compares paths, so a file rewritten under an existing name is not
			// counted.
			if (f.getName().startsWith(prefix) && !before.contains(f)) {
				added.add(f);
			}
		}
		return added;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void uncaughtExceptionLeavesCrashLogAndBroadcast() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// The app's start installed the handler (config.xml debug 0).
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() == CrashHandler.getInstance());
		List<File> logs = newLogs("crash-", new Runnable() {
			public void run() {
				try {
					// The handler is called directly on this thread; KillProcessShadow throws
					// ProcessKilled from the kill, so reaching fail means the handler returned
					// without killing.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
							new IllegalStateException("boom", new ArithmeticException("root")));
					fail("process not killed");
				} catch (KillProcessShadow.ProcessKilled expected) {
				}
			}
		});
		// ShadowProcess records the kill before KillProcessShadow throws.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals(1, logs.size());
		String log = read(logs.get(0));
		// The log holds the version, Build fields and the whole cause chain: both boom and its
		// cause, root, appear.
		assertTrue(log.contains("versionName=1.0\n"));
		assertTrue(log.contains("MODEL="));
		assertTrue(log.contains("IllegalStateException: boom"));
		assertTrue(log.contains("ArithmeticException: root"));
		List<String> actions = new ArrayList<String>();
		// Robolectric keeps every broadcast the application sent; only their actions are compared.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			actions.add(sent.getAction());
		}
		assertTrue(actions.contains("ServiceCrash"));
	}

	@Test
	public void crashReportAndReaderLogWriteTheirFiles() throws Exception {
		List<File> reports = newLogs("bw-exception-", new Runnable() {
			public void run() {
				// Constructing a CrashReport is enough to write its file.
				new CrashReport("card reader stalled");
			}
		});
		assertEquals(1, reports.size());
		assertTrue(read(reports.get(0)).contains("CrashReport: card reader stalled"));

		// ReaderLog runs with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ReaderLog.setTag("SN01");
		ReaderLog.writeLog("open card");
		String lines = read(new File(LogDirs.getDir(), "btreader_log.log"));
		// Each line ends with ' | ' and the message, after the tag and Build.MODEL, then a
		// newline.
		assertTrue(lines.endsWith(" | open card\n"));
		assertTrue(lines.contains("SN01 | " + android.os.Build.MODEL + " | "));
	}
}
