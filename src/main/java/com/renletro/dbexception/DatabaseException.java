package com.renletro.dbexception;

/**
 * Failure while reading database.xml or building its tables. Unchecked, because
 * SQLiteOpenHelper's onCreate and onUpgrade declare it.
 */
public class DatabaseException extends RuntimeException {

	/**
	 * Holds only a message; no cause is attached.
	 */
	public DatabaseException(String message) {
		super(message);
	}
}
