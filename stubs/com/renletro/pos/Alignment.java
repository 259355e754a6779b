package com.renletro.pos;

/**
 * Stand-in for the WangPOS SDK's print option Alignment.
 */
public enum Alignment {
    LEFT, CENTER, RIGHT
}
