package com.renletro.storage;

import java.io.File;

/**
 * The folder for crash and exception logs, under StoragePaths.rootDir.
 */
public class LogDirs {

	/** Creates the folder when needed; null when it cannot be created. */
	public static File getDir() {
		File dir = new File(StoragePaths.rootDir, "log");
		if (dir.isDirectory() || dir.mkdirs()) {
			return dir;
		}
		return null;
	}
}
