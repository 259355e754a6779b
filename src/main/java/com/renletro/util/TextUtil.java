package com.renletro.util;

public class TextUtil {
    /**
     * A string of only spaces counts as not empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
