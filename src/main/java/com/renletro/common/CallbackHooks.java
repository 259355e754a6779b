package com.renletro.common;

/**
 * Runs before ResultNotifier hands a message, a card result or an error to the caller. Nothing in
 * this SDK needs to happen at that point yet.
 */
public class CallbackHooks {
	/**
	 * Does nothing, so calling it does not change ordering or timing.
	 */
	public static void beforeCallback() {
	}
}
