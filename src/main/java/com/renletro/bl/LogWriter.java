package com.renletro.bl;

import com.renletro.storage.LogDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Appends records as lines to "<name>.log" in the log folder, fields separated by " | ".
 */
public class LogWriter {

	private File dir;

	/** Looks up the log folder again, e.g. after external storage was mounted. */
	public void init() {
		dir = LogDirs.getDir();
	}

	public synchronized void write(LogRecord record) throws IOException {
		// The folder is looked up again on each write while none is known. If it is still missing,
		// the record is dropped without error.
		if (dir == null) {
			init();
		}
		if (dir == null) {
			return;
		}
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < record.fields.length; i++) {
			if (i > 0) {
				line.append(" | ");
			}
			line.append(record.fields[i]);
		}
		line.append("\n");
		// Opened in append mode and closed after each record.
		FileOutputStream fos = new FileOutputStream(new File(dir, record.name + ".log"), true);
		try {
			fos.write(line.toString().getBytes("UTF-8"));
		} finally {
			fos.close();
		}
	}
}
