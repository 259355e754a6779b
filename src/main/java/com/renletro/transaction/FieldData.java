package com.renletro.transaction;

/**
 * One ISO 8583 field of a message: whether it is present, its bytes and their length.
 */
public class FieldData {

	public boolean present;
	public byte[] data;
	public int length;
}
