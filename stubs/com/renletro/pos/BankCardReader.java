package com.renletro.pos;

/**
 * Stand-in for the WangPOS SDK bank-card reader. No card slot here: reads give an empty result.
 */
public class BankCardReader {
    public String readCard() {
        return "";
    }
}
