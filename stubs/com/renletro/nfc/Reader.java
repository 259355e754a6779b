package com.renletro.nfc;

/**
 * Stand-in for the WangPOS SDK's ID-card steps over NFC-B: open (REQB), then the server's
 * authenticate (0xA4) and read (0xA5) data passed to the card behind that step's byte.
 * getFailCode gives -8 after a failed open and -6 after a failed later step.
 */
public class Reader {
    private int failCode;

    public byte[] openId(NormalNfcReadaer reader) throws Exception {
        byte[] r = reader.transceive(new byte[]{0x05, 0x00, 0x00});
        failCode = r == null ? -8 : 0;
        return r;
    }

    public byte[] authId(NormalNfcReadaer reader, byte[] data) throws Exception {
        return step(reader, (byte) 0xA4, data);
    }

    public byte[] readInfo(NormalNfcReadaer reader, byte[] data) throws Exception {
        return step(reader, (byte) 0xA5, data);
    }

    private byte[] step(NormalNfcReadaer reader, byte step, byte[] data) throws Exception {
        byte[] cmd = new byte[data.length + 1];
        cmd[0] = step;
        System.arraycopy(data, 0, cmd, 1, data.length);
        byte[] r = reader.transceive(cmd);
        failCode = r == null ? -6 : 0;
        return r;
    }

    public int getFailCode() {
        return failCode;
    }
}
