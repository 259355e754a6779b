/*
 * Walks tag-length-value records inside data from start for length bytes. The constructor parses
 * the first header; each next() moves pos past the current value and parses the following header.
 * Once a header fails, valid stays false, so later next() and getValue() calls return false and
 * null. getValue returns a copy of the current value.
 */
package com.renletro.bytes;

public class TlvReader {
	private byte[] data;
	private int pos, start, length, valueOffset, valueLength;
	private boolean valid;

	public TlvReader(final byte[] data, final int start, final int length) {
		this.data = data;
		this.start = start;
		this.length = length;
		this.pos = start;
		this.valid = parseTlv();
	}

	// Parses a one-byte tag followed by a short or 0x81/0x82 long-form length
	private boolean parseTlv() {
		try {
			// A tag byte of 0x00 or 0xFF ends the walk, as does any header byte read past the
			// array's end.
			if (data[pos] == 0 || (data[pos] & 0xFF) == 0xFF)
				return false;
			if ((data[pos + 1] & 0xFF) < 0x80) {
				valueLength = (data[pos + 1] & 0xFF);
				valueOffset = pos + 2;
			} else if ((data[pos + 1] & 0xFF) == 0x81) {
				valueLength = (data[pos + 2] & 0xFF);
				valueOffset = pos + 3;
			} else if ((data[pos + 1] & 0xFF) == 0x82) {
				valueLength = ((data[pos + 2] & 0xFF) << 8)
						| (data[pos + 3] & 0xFF);
				valueOffset = pos + 4;
			} else
				return false;
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}

		// The value must end inside the window; header bytes are checked only against the array.
		if (valueOffset + valueLength <= start + length)
			return true;
		else
			return false;
	}

	public boolean next() {
		if (!valid)
			return false;

		pos = valueOffset + valueLength;
		valid = parseTlv();
		return valid;
	}

	public boolean isValid() {
		return valid;
	}

	public byte[] getValue() {
		if (!valid)
			return null;
		byte[] val = new byte[valueLength];
		System.arraycopy(data, valueOffset, val, 0, valueLength);
		return val;
	}
}
