package com.renletro.util;

/**
 * Base64 编解码（解码时忽略换行）
 */
public class Base64Util {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
