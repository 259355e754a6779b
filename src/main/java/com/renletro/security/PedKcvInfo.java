/*
 * Holds a check mode and a byte buffer and flattens them into an Android Parcel so they can cross
 * a Binder call. PedKcvInfoCreator rebuilds an instance by reading the same fields in the same
 * order, and toString renders the buffer through ByteUtils.toHex.
 */
package com.renletro.security;

import android.os.Parcel;
import android.os.Parcelable;

import com.renletro.bytes.ByteUtils;

public class PedKcvInfo implements Parcelable {
    /**
     * Used by the Parcelable machinery to rebuild instances, so its reads must mirror
     * writeToParcel field for field.
     */
    public static final Parcelable.Creator CREATOR = new PedKcvInfoCreator();
    public int checkMode = 0;
    public byte[] checkBuf = null;

    public PedKcvInfo() {
    }

    public PedKcvInfo(int checkMode, byte[] checkBuf) {
        this.checkMode = checkMode;
        // The array reference is stored as given, so the caller and this object share the same
        // array.
        this.checkBuf = checkBuf;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        String modePart = "checkMode= " + this.checkMode + ", ";
        String bufPart = "checkBuf= " + ByteUtils.toHex(this.checkBuf);
        builder.append("PedKcvInfo:").append(modePart).append(bufPart);
        return builder.toString();
    }

    /**
     * Wire layout is mode, explicit length, then the array; a null or empty buffer writes length 0
     * with no array, which the creator reads back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.checkMode);
        if (this.checkBuf != null && this.checkBuf.length > 0) {
            int length = this.checkBuf.length;
            dest.writeInt(length);
            dest.writeByteArray(this.checkBuf);
        } else {
            dest.writeInt(0);
        }

    }
}
