/*
 * Builds an unsigned value from len bytes at off, e.g. little-endian {0x34, 0x12} gives 0x1234;
 * more than four bytes overflow int.
 */
package com.renletro.bytes;

/**
 * 从字节数组读取整数
 */
public class ByteUtil {
    public static int readInt(boolean bigEndian, int off, int len, byte[] buf) {
        int value = 0;
        for (int i = 0; i < len; i++) {
            int b = buf[bigEndian ? off + i : off + len - 1 - i] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }
}
