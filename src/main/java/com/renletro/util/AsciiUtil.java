package com.renletro.util;

/**
 * 字节转 ASCII 文本，遇到 0 结束
 */
public class AsciiUtil {
    public static String toAscii(byte[] data, int flag, int off, int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = off; i < off + len && data[i] != 0; i++) {
            sb.append((char) (data[i] & 0xFF));
        }
        return sb.toString();
    }

    public static String decode(byte[] data, int flag, int off, int len) {
        return toAscii(data, flag, off, len);
    }
}
