/*
 * Holds three optional byte arrays and flattens each into a Parcel as an explicit length followed
 * by its bytes. PedRsaPinKeyCreator reads them back in the same order, and toString renders all
 * three as hex.
 */
package com.renletro.security;

import android.os.Parcel;
import android.os.Parcelable;

import com.renletro.bytes.ByteUtils;

public class PedRsaPinKey implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PedRsaPinKeyCreator();
    /**
     * Null and empty arrays are treated alike when parcelled, and both come back as null.
     */
    public byte[] modData = null;
    public byte[] expData = null;
    public byte[] iccRandomData = null;

    public PedRsaPinKey() {
    }

    /**
     * Keeps the references as given, so later changes to the caller's arrays show in this object.
     */
    public PedRsaPinKey(byte[] modData, byte[] expData, byte[] iccRandomData) {
        this.modData = modData;
        this.expData = expData;
        this.iccRandomData = iccRandomData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        String modPart = "modData= " + ByteUtils.toHex(this.modData) + ", ";
        String expPart = "expData= " + ByteUtils.toHex(this.expData) + ", ";
        String randomPart = "iccRandomData= " + ByteUtils.toHex(this.iccRandomData);
        builder.append("PedRsaPinKey:").append(modPart).append(expPart).append(randomPart);
        return builder.toString();
    }

    /**
     * Each of the three arrays is written as its length followed by the array, or just 0 when
     * null or empty; field order is mod, exp, random.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means adding its length-and-bytes pair here and the matching read in
        // PedRsaPinKeyCreator at the same position; otherwise every later field is read from the
        // wrong offset.
        if (this.modData != null && this.modData.length > 0) {
            int modLength = this.modData.length;
            dest.writeInt(modLength);
            dest.writeByteArray(this.modData);
        } else {
            dest.writeInt(0);
        }

        if (this.expData != null && this.expData.length > 0) {
            int expLength = this.expData.length;
            dest.writeInt(expLength);
            dest.writeByteArray(this.expData);
        } else {
            dest.writeInt(0);
        }

        if (this.iccRandomData != null && this.iccRandomData.length > 0) {
            int randomLength = this.iccRandomData.length;
            dest.writeInt(randomLength);
            dest.writeByteArray(this.iccRandomData);
        } else {
            dest.writeInt(0);
        }

    }
}
