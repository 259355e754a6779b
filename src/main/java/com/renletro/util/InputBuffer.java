package com.renletro.util;

/**
 * Keys typed on the PIN pad, up to a maximum length.
 */
public class InputBuffer {
	private int maxLength = 0;

	public InputBuffer() {
	}

	/**
	 * Any value is stored as given, including zero or negative.
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
}
