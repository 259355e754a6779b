/*
 * Runs RSA block processing on byte arrays with a key loaded from a Base64 string. loadKey decodes
 * the string and reads a length-prefixed modulus, then an exponent, into an RsaKey. decrypt and
 * encrypt cut the input into blocks sized from the key length in bits, run each block through
 * RsaEngine, and concatenate the outputs. A null RsaKey returns the input unchanged.
 */
package com.renletro.crypto;

import com.renletro.util.Base64Util;
import com.renletro.cipher.AsymmetricBlockCipher;
import com.renletro.engine.RsaEngine;
import com.renletro.params.RsaKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.math.BigInteger;

public class RsaHelper {
    public static int keyLength = 0x80;

    // The key is stored as length-prefixed modulus followed by length-prefixed exponent
    private static RsaKey readKey(InputStream in) throws Exception {
        BigInteger n, e;
        // readInt takes a four-byte big-endian count before each number's bytes.
        DataInputStream input = new DataInputStream(in);
        n = readBigInteger(input);
        e = readBigInteger(input);
        return new RsaKey(false, n, e);
    }

    public static RsaKey loadKey(String key) throws Exception {
        InputStream input = new ByteArrayInputStream(Base64Util.decode(key));
        return readKey(input);
    }

    private static BigInteger readBigInteger(DataInputStream input)
            throws Exception {
        int n = input.readInt();
        byte[] buf = new byte[n];
        input.readFully(buf);
        // The bytes are read as big-endian two's complement, so a leading 0x00 keeps a modulus
        // with its top bit set positive.
        return new BigInteger(buf);
    }

    public static byte[] decrypt(byte[] data, RsaKey key, int keyLength)
            throws Exception {
        if (key == null)
            return data ;
        AsymmetricBlockCipher cipher = new RsaEngine();
        cipher.init(false, key);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // keyLength is in bits; with 1024 bits, 300 bytes of input become blocks of 128, 128 and
        // 44 bytes.
        byte[][] inputBuf = splitBlocks(data, keyLength);
        for (int i = 0; i < inputBuf.length; i++) {
            byte[] buf = cipher.processBlock(inputBuf[i], 0, inputBuf[i].length);
            // Outputs are joined with no separators, so the result's layout depends on how many
            // bytes RsaEngine returns per block.
            output.write(buf);
        }
        data = output.toByteArray();
        return data;
    }

    public static byte[] decrypt(byte[] data, String key, int keyLength)
            throws Exception {
        RsaKey rsaKey = loadKey(key);
        return decrypt(data, rsaKey, keyLength);
    }

    // Splits into full key-size blocks, the last one possibly shorter
    private static byte[][] splitBlocks(byte[] data, int keyLength) {
        // Ceiling of keyLength / 8: both 1024 and 1020 give 128.
        int size = keyLength % 8 == 0 ? keyLength / 8 : keyLength / 8 + 1;
        int n = data.length / size;
        int r = data.length % size;
        // One extra, shorter block holds the remainder; empty data gives no blocks and an empty
        // result.
        byte[][] buf = new byte[n + (r == 0 ? 0 : 1)][];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = i == buf.length - 1 && r != 0 ? new byte[r] : new byte[size];
            System.arraycopy(data, i * size, buf[i], 0, buf[i].length);
        }
        return buf;
    }

    private static byte[] encrypt(byte[] data, RsaKey key, int keyLength)
            throws Exception {
        if (key == null)
            return data ;
        AsymmetricBlockCipher cipher = new RsaEngine();
        cipher.init(true, key);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Plaintext blocks are smaller than the key size, so each one leaves room for padding
        // overhead.
        byte[][] inputBuf = splitBlocksForEncrypt(data, keyLength);
        for (int i = 0; i < inputBuf.length; i++) {
            byte[] buf = cipher.processBlock(inputBuf[i], 0, inputBuf[i].length);
            output.write(buf);
        }
        data = output.toByteArray();
        return data;
    }

    public static byte[] encrypt(byte[] data, String key, int keyLength)
            throws Exception {
        RsaKey rsaKey = loadKey(key);
        return encrypt(data, rsaKey, keyLength);
    }

    // Block size leaves room for 11 bytes of padding overhead
    private static byte[][] splitBlocksForEncrypt(byte[] data, int keyLength) {
        // Both branches equal ceil(keyLength / 8) - 11: 1024 gives 128 - 11 = 117, and 1020 gives
        // 127 - 10 = 117, so 250 bytes split as 117, 117 and 16. keyLength must exceed 88 bits, or
        // size is zero or negative and the split fails.
        int size = keyLength % 8 == 0 ? keyLength / 8 - 11 : keyLength / 8 - 10;
        int n = data.length / size;
        int r = data.length % size;
        byte[][] buf = new byte[n + (r == 0 ? 0 : 1)][];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = i == buf.length - 1 && r != 0 ? new byte[r] : new byte[size];
            System.arraycopy(data, i * size, buf[i], 0, buf[i].length);
        }
        return buf;
    }
}
