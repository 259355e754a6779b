/*
 * Keeps the session header in static fields that the setters fill, and writes frames into a buffer
 * the caller supplies. buildCommand lays out type, length, body and an XOR checksum. Only
 * type-0x01 frames get the header: five flag bytes, then serial number, merchant id and session
 * seed, each preceded by a one-byte length. Being static, the header is shared by every channel in
 * the process and must be set before the frame that should carry it is built.
 */
package com.renletro.command;

/**
 * 与解码服务器之间的帧：类型(1) 长度(2字节小端，正文+2) 正文 校验(正文逐字节异或)。
 * 类型 0x01 为握手/结束帧，正文为会话头（标志、序列号、商户号、会话种子）加数据；其他类型正文即数据。
 */
public class ReaderCommands {
    private static byte versionFlag;
    private static byte channelFlag;
    private static byte cipherFlag;
    private static byte authFlag;
    private static byte deviceType;
    /**
     * Defaults to 16 zero bytes, so an unset serial number still takes 17 header bytes.
     */
    private static byte[] serialNumber = new byte[16];
    private static byte[] merchantId = new byte[0];
    private static byte[] transactionData = new byte[0];

    public static void setVersionFlag(byte b) {
        versionFlag = b;
    }

    public static void setChannelFlag(byte b) {
        channelFlag = b;
    }

    public static void setCipherFlag(byte b) {
        cipherFlag = b;
    }

    public static void setAuthFlag(byte b) {
        authFlag = b;
    }

    public static void setDeviceType(byte b) {
        deviceType = b;
    }

    /**
     * The mode setters only forward to flag setters: secure to version, AES to channel, RSA to
     * cipher, triple DES to auth, DES to device type.
     */
    public static void setSecureMode(byte b) {
        setVersionFlag(b);
    }

    public static void setAesMode(byte b) {
        setChannelFlag(b);
    }

    public static void setRsaMode(byte b) {
        setCipherFlag(b);
    }

    public static void setTripleDesMode(byte b) {
        setAuthFlag(b);
    }

    public static void setDesMode(byte b) {
        setDeviceType(b);
    }

    public static void setSerialNumber(byte[] sn) {
        // Null resets to the default rather than storing null, so put never receives a null field;
        // the same holds for merchant id and session seed.
        serialNumber = sn == null ? new byte[16] : sn;
    }

    public static void setMerchantId(byte[] id) {
        merchantId = id == null ? new byte[0] : id;
    }

    public static void setDeviceId(byte[] id) {
        setMerchantId(id);
    }

    public static void setTransactionData(byte[] d) {
        transactionData = d == null ? new byte[0] : d;
    }

    public static void setSessionSeed(byte[] d) {
        setTransactionData(d);
    }

    /** Writes the frame of data[0..len) into out and its length into outLen[0]. */
    public static void buildCommand(byte[] data, short len, byte[] out, short[] outLen, byte type) {
        // The body starts after the 3-byte head; the head is written last, once the body length is
        // known.
        int pos = 3;
        if (type == 0x01) {
            out[pos++] = versionFlag;
            out[pos++] = channelFlag;
            out[pos++] = cipherFlag;
            out[pos++] = authFlag;
            out[pos++] = deviceType;
            pos = put(out, pos, serialNumber);
            pos = put(out, pos, merchantId);
            pos = put(out, pos, transactionData);
        }
        // Only len bytes are copied, so data may be longer than the payload.
        System.arraycopy(data, 0, out, pos, len);
        pos += len;
        int bodyLen = pos - 3;
        out[0] = type;
        // Length is the body plus two, low byte first; e.g. a 5-byte body writes 0x07 0x00, and
        // bodies over 65533 bytes wrap.
        out[1] = (byte) (bodyLen + 2);
        out[2] = (byte) ((bodyLen + 2) >> 8);
        byte x = 0;
        // The checksum covers only the body, not type or length; e.g. body 0x01 0x03 gives 0x02.
        for (int i = 3; i < pos; i++) {
            x ^= out[i];
        }
        out[pos++] = x;
        // The total is 3 head bytes, plus the body, plus 1 checksum byte.
        outLen[0] = (short) pos;
    }

    private static int put(byte[] out, int pos, byte[] field) {
        // The prefix is one byte, so fields must stay at or below 255 bytes for their length to
        // read back correctly.
        out[pos++] = (byte) field.length;
        System.arraycopy(field, 0, out, pos, field.length);
        return pos + field.length;
    }
}
