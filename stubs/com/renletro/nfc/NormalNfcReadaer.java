package com.renletro.nfc;

import android.nfc.tech.NfcB;

import java.io.IOException;

/**
 * Stand-in for the WangPOS SDK's NFC-B channel to an ID card: passes frames to the tag.
 */
public class NormalNfcReadaer {
    private final NfcB nfcB;
    private int flag;

    public NormalNfcReadaer(NfcB nfcB) {
        this.nfcB = nfcB;
    }

    public void changeFlagByTest(int flag) {
        this.flag = flag;
    }

    public byte[] transceive(byte[] data) throws IOException {
        return nfcB.transceive(data);
    }
}
