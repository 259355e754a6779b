/*
 * RuntimeException that records itself when it is built. Each constructor sets the date format and
 * log directory, then calls saveStackTrace, which sends the stack trace to Logger and writes it to
 * a timestamped file in that directory. The fields must be set before saveStackTrace runs, because
 * it reads both.
 */
package com.renletro.crash;

import com.renletro.log2.Logger;
import com.renletro.crash2.LogMessage;
import com.renletro.storage.LogDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashReport extends RuntimeException {
	private File logDir;
	private DateFormat dateFormat;

	public CrashReport() {
		super();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		logDir = LogDirs.getDir();
		saveStackTrace(this);
	}
	
	public CrashReport(String msg) {
		super(msg);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		logDir = LogDirs.getDir();
		saveStackTrace(this);
	}

	private String saveStackTrace(RuntimeException ex) {
		StringBuffer report = new StringBuffer();
		String filename = null;
		
		// Get exception stack trace
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);

		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();

		// Walks the cause chain, appending each cause's trace after the main one.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}

		printWriter.close();
		report.append(stringWriter.toString());
		
		try {
			Logger.logException(this.getClass(), new LogMessage(report.toString()));
			long tid = System.currentTimeMillis();
			String timestamp = dateFormat.format(new Date());
			// The name combines the formatted local time with the same moment in milliseconds, as
			// in "bw-exception-<yyyy-MM-dd-HH-mm-ss>-<millis>.log".
			filename = "bw-exception-" + timestamp + "-" + tid + ".log";
			
			// Without a directory nothing is written, but the name is still returned.
			if (logDir != null) {
				try (FileOutputStream fos = new FileOutputStream(logDir.getAbsoluteFile() + File.separator + filename)) {
					fos.write(report.toString().getBytes());
				}
			}
		} catch (Exception e) {
			// Any failure while logging or writing is logged in turn, and null is returned instead
			// of a name.
			Logger.logException(this.getClass(), e);
			filename = null;
		}

		// The constructors ignore this result.
		return filename;
	}
}
