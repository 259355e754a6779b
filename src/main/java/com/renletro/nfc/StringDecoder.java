package com.renletro.nfc;

import com.renletro.util.HexCodec;

/**
 * 原始数据转为十六进制文本
 */
public class StringDecoder {
    public static String bytesToString(byte[] data) {
        if (data == null) {
            return null;
        }
        return HexCodec.toHex(data, 0, 0, data.length);
    }
}
