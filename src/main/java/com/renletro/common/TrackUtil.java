package com.renletro.common;

/**
 * Reads the magnetic track 2 text "PAN=YYMMSSS..." (separator '=' or 'D'): card number, expiry
 * date (YYMM) and service code, and masks a card number for display.
 */
public class TrackUtil {

	/**
	 * Index of the first '=', 'D' or 'd' among the first len bytes, or -1 when there is none. A
	 * len past the array's end stops at the array length.
	 */
	private static int separator(byte[] track2, int len) {
		for (int i = 0; i < len && i < track2.length; i++) {
			if (track2[i] == '=' || track2[i] == 'D' || track2[i] == 'd') {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns count bytes that start skip bytes after the separator. It searches the whole array,
	 * not a caller's len. Returns null when there is no separator or too few bytes follow.
	 * Example: "1234=2512101" gives expiry "2512" (skip 0, count 4) and service code "101" (skip
	 * 4, count 3).
	 */
	private static String after(byte[] track2, int skip, int count) {
		int sep = separator(track2, track2.length);
		if (sep < 0 || sep + 1 + skip + count > track2.length) {
			return null;
		}
		return new String(track2, sep + 1 + skip, count);
	}

	/** The digits before the separator, or all len bytes when there is none. */
	public static String getCardNumber(byte[] track2, int len) {
		int sep = separator(track2, len);
		return new String(track2, 0, sep < 0 ? Math.min(len, track2.length) : sep);
	}

	public static String getExpiryDate(byte[] track2) {
		return after(track2, 0, 4);
	}

	public static String getServiceCode(byte[] track2) {
		return after(track2, 4, 3);
	}

	/**
	 * Replaces the middle digits with '*': keepFirstSix keeps the first six and the last four
	 * digits, otherwise only the last four stay.
	 */
	public static String maskCardNumber(String pan, boolean keepFirstSix) {
		// Returns null and numbers of ten or fewer characters as they came. Example: a 16-digit
		// number with keepFirstSix keeps 6, stars 6 and keeps the last 4.
		if (pan == null || pan.length() <= 10) {
			return pan;
		}
		int head = keepFirstSix ? 6 : 0;
		StringBuilder sb = new StringBuilder(pan.substring(0, head));
		for (int i = head; i < pan.length() - 4; i++) {
			sb.append('*');
		}
		return sb.append(pan.substring(pan.length() - 4)).toString();
	}
}
