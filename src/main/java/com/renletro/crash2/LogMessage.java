package com.renletro.crash2;

/**
 * A message carried as an exception, so it can go through Logger.logException and be thrown
 * where a method declares Exception.
 */
public class LogMessage extends Exception {

	/**
	 * Holds only a message and no cause. The stack trace records where it was created.
	 */
	public LogMessage(String message) {
		super(message);
	}
}
