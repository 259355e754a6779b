package com.renletro.pos;

/**
 * Stand-in for the WangPOS SDK printer status callback: 0 unknown, 1 no paper, 2 jam, 3 ok,
 * 4 hot, 5 connected, 6 connect failed.
 */
public interface PrinterStatusListener {
    void onStatus(int code, String msg);
}
