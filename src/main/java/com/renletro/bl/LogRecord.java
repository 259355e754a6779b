package com.renletro.bl;

/**
 * One log entry: the log's name and the entry's fields in order.
 */
public class LogRecord {

	String name;
	/**
	 * Joined by LogWriter with " | ". A field that contains the separator is not escaped. name
	 * becomes the file name.
	 */
	String[] fields;

	public LogRecord(String name, String[] fields) {
		this.name = name;
		this.fields = fields;
	}
}
