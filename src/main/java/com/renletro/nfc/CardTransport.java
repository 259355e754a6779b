package com.renletro.nfc;

/**
 * 卡片传输通道：上电、透传 APDU、下电
 */
public interface CardTransport {
    byte[] transmitCard(byte[] data);

    boolean cardPowerOn();

    void cardPowerOff();
}
