package com.renletro.pos;

/**
 * Stand-in for the WangPOS SDK's print option FontStyle.
 */
public enum FontStyle {
    NORMAL, BOLD
}
