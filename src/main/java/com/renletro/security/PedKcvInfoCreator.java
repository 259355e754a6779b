/*
 * Rebuilds a PedKcvInfo from a Parcel by reading the mode, the explicit length and then the bytes,
 * the order writeToParcel uses; a length of zero or less yields a null buffer.
 */
package com.renletro.security;

import android.os.Parcel;
import android.os.Parcelable;

final class PedKcvInfoCreator implements Parcelable.Creator<PedKcvInfo> {
    PedKcvInfoCreator() {
    }

    public PedKcvInfo readFromParcel(Parcel parcel) {
        int checkMode = parcel.readInt();
        byte[] checkBuf = null;
        int length = parcel.readInt();
        if (length > 0) {
            checkBuf = new byte[length];
            // The buffer is sized from the explicit length, which equals the count writeByteArray
            // recorded, so readByteArray's own length check passes.
            parcel.readByteArray(checkBuf);
        }

        return new PedKcvInfo(checkMode, checkBuf);
    }

    public PedKcvInfo[] createArray(int size) {
        return new PedKcvInfo[size];
    }

    @Override
    public PedKcvInfo createFromParcel(Parcel parcel) {
        return this.readFromParcel(parcel);
    }

    @Override
    public PedKcvInfo[] newArray(int size) {
        return this.createArray(size);
    }
}
