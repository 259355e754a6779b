package com.renletro.pos;

/**
 * Stand-in for the WangPOS SDK's print option FontSize.
 */
public enum FontSize {
    SMALL, MEDIUM, LARGE
}
