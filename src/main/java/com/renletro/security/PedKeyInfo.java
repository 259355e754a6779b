/*
 * Carries source and destination key slots, an algorithm value, a key length and key bytes, and
 * flattens them into a Parcel. PedKeyInfoCreator reads back the five header ints, the length and
 * the bytes in the same order. The length on the wire is clamped to the bytes actually present, so
 * dstKeyLen can shrink across a round trip.
 */
package com.renletro.security;

import android.os.Parcel;
import android.os.Parcelable;

import com.renletro.bytes.ByteUtils;

public class PedKeyInfo implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PedKeyInfoCreator();
    public int srcKeyType = 0;
    public int srcKeyIdx = 0;
    public int dstKeyType = 0;
    public int dstKeyIdx = 0;
    public int dstAlgorithm = 0;
    public int dstKeyLen = 0;
    public byte[] dstKeyData = null;
    /**
     * Not part of the parcel layout, so an instance rebuilt from a parcel gets a fresh ten-byte
     * array from its constructor.
     */
    public byte[] scratch;

    public PedKeyInfo() {
        this.scratch = new byte[10];
    }

    /**
     * Stores dstKeyLen and dstKeyData independently, with no check that they agree;
     * writeToParcel's clamp reconciles them when parcelling.
     */
    public PedKeyInfo(int srcKeyType, int srcKeyIdx, int dstKeyType, int dstKeyIdx, int dstAlgorithm, int dstKeyLen, byte[] dstKeyData) {
        this.srcKeyType = srcKeyType;
        this.srcKeyIdx = srcKeyIdx;
        this.dstKeyType = dstKeyType;
        this.dstKeyIdx = dstKeyIdx;
        this.dstAlgorithm = dstAlgorithm;
        this.dstKeyLen = dstKeyLen;
        this.dstKeyData = dstKeyData;
        this.scratch = new byte[10];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        String srcTypePart = "srcKeyType= " + this.srcKeyType + ", ";
        String srcIdxPart = "srcKeyIdx= " + this.srcKeyIdx + ", ";
        String dstTypePart = "dstKeyType= " + this.dstKeyType + ", ";
        String dstIdxPart = "dstKeyIdx= " + this.dstKeyIdx + ", ";
        String algorithmPart = "dstAlgorithm= " + this.dstAlgorithm + ", ";
        String lenPart = "dstKeyLen= " + this.dstKeyLen + ", ";
        String dataPart = "dstKeyData= " + ByteUtils.toHex(this.dstKeyData);
        builder.append("PedKeyInfo:").append(srcTypePart).append(srcIdxPart).append(dstTypePart).append(dstIdxPart).append(algorithmPart).append(lenPart).append(dataPart);
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.srcKeyType);
        dest.writeInt(this.srcKeyIdx);
        dest.writeInt(this.dstKeyType);
        dest.writeInt(this.dstKeyIdx);
        dest.writeInt(this.dstAlgorithm);
        // The length written is what dstKeyData holds of dstKeyLen, and only those bytes follow,
        // so the reader's dstKeyLen-sized buffer fits them.
        int keyLen = this.dstKeyData == null ? Math.min(this.dstKeyLen, 0) : Math.min(this.dstKeyLen, this.dstKeyData.length);
        // Example: dstKeyLen 16 with a 24-byte array writes 16 and the first 16 bytes; dstKeyLen
        // 24 with a 16-byte array writes 16, so the rebuilt object has dstKeyLen 16; a null array
        // gives 0 for any non-negative dstKeyLen.
        dest.writeInt(keyLen);
        if (keyLen > 0) {
            // writeByteArray with an offset and a length records keyLen itself before the bytes,
            // so the explicit int and that count agree.
            dest.writeByteArray(this.dstKeyData, 0, keyLen);
        }

    }
}
