package com.renletro.cipher;

import com.renletro.params.RsaKey;

/**
 * A block cipher with a key pair: init for one direction, then one block at a time.
 */
public interface AsymmetricBlockCipher {
    void init(boolean forEncryption, RsaKey key);

    /**
     * Call init first. off and len select the block within in.
     */
    byte[] processBlock(byte[] in, int off, int len) throws Exception;
}
