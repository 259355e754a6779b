package com.renletro.pos;

/**
 * Stand-in for the WangPOS SDK's print option FontType.
 */
public enum FontType {
    SONG, HEI
}
