/*
 * Converts between byte arrays and text or integers: the toHex overloads narrow down to one hex
 * loop over a slice, and the int helpers convert between an int and its big-endian bytes. A null
 * array gives the marker string "null!" rather than an exception.
 */
package com.renletro.bytes;

import java.util.Arrays;

public class ByteUtils {
	public static String toHex(final byte[] data) {
		return data == null ? "null!" : toHex(data, data.length);
	}

	public static String toHex(final byte[] data, final int len) {
		return data == null ? "null!" : toHex(data, 0, len);
	}

	public static String toHex(final byte[] data, final int pos, final int len) {
		if (data == null)
			return "null!";
		String hex;
		final StringBuilder sb = new StringBuilder(len * 2);
		final String hexChars = "0123456789abcdef";
		for (int i = 0; i < len; i++) {
			// Each byte yields two lowercase digits, high nibble first; the mask after the shift
			// drops sign-extended bits, so the byte 0xA5 (-91) gives "a5".
			sb.append(hexChars.charAt((data[pos + i] >> 4) & 0x0F));
			sb.append(hexChars.charAt(data[pos + i] & 0x0F));
		}
		hex = sb.toString();
		return hex;
	}

	// Big-endian encoding of an int into 4 bytes
	public static byte[] intToBytes(int num) {
		byte[] bytes = new byte[4];
		for (int i = 0; i < bytes.length; i++) {
			// Byte i, counted from the right, takes bits 8*i to 8*i+7, so 0x01020304 becomes {1,
			// 2, 3, 4}.
			bytes[bytes.length - i - 1] = (byte) ((num >> (8 * i)) & 0xFF);
		}
		return bytes;
	}

	public static int bytesToInt(byte[] b) {
		if (b == null || b.length > 4) {
			throw new RuntimeException("invalid arg");
		}
		int num = 0;
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF stops negative bytes from sign-extending; fewer than four bytes
			// read as a smaller unsigned value, e.g. {1, 0} gives 256, and an empty array gives 0.
			num += (b[i] & 0xFF) << (8 * (b.length - i - 1));
		}
		return num;
	}

	public static int bytesToInt(byte[] b, int from, int to) {
		// The end index is exclusive, and the span must be at most four bytes or bytesToInt
		// throws.
		byte[] dest = Arrays.copyOfRange(b, from, to);
		return bytesToInt(dest);
	}
}
