package com.renletro.config;

/**
 * SDK-wide switches; the managers read debugEnabled once, when their classes load.
 */
public class SysConfig {

	/** Turns on the managers' PosLog.debug output. */
	public static boolean debugEnabled = false;
}
