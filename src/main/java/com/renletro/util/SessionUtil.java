package com.renletro.util;

/**
 * Marks whether a card or PIN session is running: start when a PBOC purchase or a PIN entry
 * begins, stop when it ends or is cancelled.
 */
public class SessionUtil {
	/**
	 * Read and written only through the synchronized methods, so every thread sees the latest
	 * value.
	 */
	private static boolean active = false;

	public static synchronized void start() {
		active = true;
	}

	public static synchronized void stop() {
		active = false;
	}

	public static synchronized boolean isActive() {
		return active;
	}
}
