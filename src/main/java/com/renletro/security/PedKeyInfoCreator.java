/*
 * Rebuilds a PedKeyInfo by reading the five header ints, the length and then the key bytes,
 * mirroring writeToParcel. The length read becomes the new object's dstKeyLen, which can be
 * smaller than the sender's.
 */
package com.renletro.security;

import android.os.Parcel;
import android.os.Parcelable;

final class PedKeyInfoCreator implements Parcelable.Creator<PedKeyInfo> {
    PedKeyInfoCreator() {
    }

    public PedKeyInfo readFromParcel(Parcel parcel) {
        int srcKeyType = parcel.readInt();
        int srcKeyIdx = parcel.readInt();
        int dstKeyType = parcel.readInt();
        int dstKeyIdx = parcel.readInt();
        int dstAlgorithm = parcel.readInt();
        int dstKeyLen = parcel.readInt();
        byte[] dstKeyData = null;
        // A length of zero or less leaves dstKeyData null, while that length is still passed to
        // the constructor unchanged.
        if (dstKeyLen > 0) {
            dstKeyData = new byte[dstKeyLen];
            parcel.readByteArray(dstKeyData);
        }

        return new PedKeyInfo(srcKeyType, srcKeyIdx, dstKeyType, dstKeyIdx, dstAlgorithm, dstKeyLen, dstKeyData);
    }

    public PedKeyInfo[] createArray(int size) {
        return new PedKeyInfo[size];
    }

    @Override
    public PedKeyInfo createFromParcel(Parcel parcel) {
        return this.readFromParcel(parcel);
    }

    @Override
    public PedKeyInfo[] newArray(int size) {
        return this.createArray(size);
    }
}
