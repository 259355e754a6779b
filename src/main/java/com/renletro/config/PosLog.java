/*
 * Passes tag and message unchanged to android.util.Log at debug and error level.
 */
package com.renletro.config;

import android.util.Log;

/**
 * The terminal managers' logger.
 */
public class PosLog {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void error(String tag, String msg, Exception e) {
		Log.e(tag, msg, e);
	}
}
