/*
 * Reads the three length-prefixed arrays in the order PedRsaPinKey.writeToParcel writes them,
 * turning any length of zero or less into null, and builds a PedRsaPinKey from them.
 */
package com.renletro.security;

import android.os.Parcel;
import android.os.Parcelable;

final class PedRsaPinKeyCreator implements Parcelable.Creator<PedRsaPinKey> {
    PedRsaPinKeyCreator() {
    }

    public PedRsaPinKey readFromParcel(Parcel parcel) {
        byte[] modData = null;
        byte[] expData = null;
        byte[] iccRandomData = null;
        int modLength = parcel.readInt();
        // A zero written for a null or empty array skips the read. Otherwise the buffer is sized
        // to the explicit length, so readByteArray's own length check matches.
        if (modLength > 0) {
            modData = new byte[modLength];
            parcel.readByteArray(modData);
        }

        int expLength = parcel.readInt();
        if (expLength > 0) {
            expData = new byte[expLength];
            parcel.readByteArray(expData);
        }

        int randomLength = parcel.readInt();
        if (randomLength > 0) {
            iccRandomData = new byte[randomLength];
            parcel.readByteArray(iccRandomData);
        }

        // Example: a key written with a 128-byte first array, a null second array and an empty
        // third array comes back with 128 bytes, null and null.
        return new PedRsaPinKey(modData, expData, iccRandomData);
    }

    public PedRsaPinKey[] createArray(int size) {
        return new PedRsaPinKey[size];
    }

    @Override
    public PedRsaPinKey createFromParcel(Parcel parcel) {
        return this.readFromParcel(parcel);
    }

    @Override
    public PedRsaPinKey[] newArray(int size) {
        return this.createArray(size);
    }
}
