package com.renletro.common;

public class StringHelper {

	/** True for null or "". */
	public static boolean isEmpty(String s) {
		// The null test runs first, so length() is never called on null.
		return s == null || s.length() == 0;
	}
}
