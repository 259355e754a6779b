package com.renletro.xmlexception;

/**
 * An int setting could not be read from an asset XML: code 0 when the file is missing, code 1
 * when the tag is missing or its value is not a number.
 */
public class XmlConfigException extends Exception {

	/**
	 * Set only by the constructor. Any int is accepted, not just 0 or 1.
	 */
	private int code;

	public XmlConfigException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
