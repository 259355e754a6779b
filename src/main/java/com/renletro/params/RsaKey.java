package com.renletro.params;

import java.math.BigInteger;

/**
 * An RSA key: modulus and exponent (public or private).
 */
public class RsaKey {
    private final boolean privateKey;
    private final BigInteger modulus;
    private final BigInteger exponent;

    public RsaKey(boolean isPrivate, BigInteger modulus, BigInteger exponent) {
        this.privateKey = isPrivate;
        this.modulus = modulus;
        this.exponent = exponent;
    }

    public boolean isPrivate() {
        return privateKey;
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getExponent() {
        return exponent;
    }
}
