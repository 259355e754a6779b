package com.renletro.engine;

import com.renletro.cipher.AsymmetricBlockCipher;
import com.renletro.params.RsaKey;

import java.math.BigInteger;

/**
 * Raw RSA (no padding): each block is read as an unsigned number and raised to the key's exponent
 * modulo its modulus. Encrypted blocks have the modulus' full byte length; decrypted ones drop
 * leading zero bytes.
 */
public class RsaEngine implements AsymmetricBlockCipher {
    private RsaKey key;
    private boolean forEncryption;

    @Override
    public void init(boolean forEncryption, RsaKey key) {
        this.forEncryption = forEncryption;
        this.key = key;
    }

    @Override
    public byte[] processBlock(byte[] in, int off, int len) throws Exception {
        byte[] block = new byte[len];
        System.arraycopy(in, off, block, 0, len);
        BigInteger input = new BigInteger(1, block);
        if (input.compareTo(key.getModulus()) >= 0) {
            throw new IllegalArgumentException("input too large for RSA cipher");
        }
        byte[] out = input.modPow(key.getExponent(), key.getModulus()).toByteArray();
        int size = (key.getModulus().bitLength() + 7) / 8;
        int skip = 0;
        while (skip < out.length - 1 && out[skip] == 0 && (!forEncryption || out.length - skip > size)) {
            skip++;
        }
        byte[] result = new byte[forEncryption ? size : out.length - skip];
        System.arraycopy(out, skip, result, result.length - (out.length - skip), out.length - skip);
        return result;
    }
}
