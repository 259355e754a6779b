package com.renletro.nfc;

/**
 * Stand-in for the WangPOS SDK's ID-card steps over NFC-B: open (REQB/ATTRIB), then the
 * server's authenticate and read frames passed to the card. getFailCode gives -8 after a failed
 * open and -6 after a failed later step.
 */
public class Reader {
    private int failCode;

    public byte[] openId(NormalNfcReadaer reader) throws Exception {
        byte[] r = reader.transceive(new byte[]{0x05, 0x00, 0x00});
        failCode = r == null ? -8 : 0;
        return r;
    }

    public byte[] authId(NormalNfcReadaer reader, byte[] data) throws Exception {
        return step(reader, data);
    }

    public byte[] readInfo(NormalNfcReadaer reader, byte[] data) throws Exception {
        return step(reader, data);
    }

    private byte[] step(NormalNfcReadaer reader, byte[] data) throws Exception {
        byte[] r = reader.transceive(data);
        failCode = r == null ? -6 : 0;
        return r;
    }

    public int getFailCode() {
        return failCode;
    }
}
