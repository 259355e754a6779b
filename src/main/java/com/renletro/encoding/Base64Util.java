package com.renletro.encoding;

import android.util.Base64;

/**
 * Base64 text to bytes (serialized RSA keys).
 */
public class Base64Util {
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
