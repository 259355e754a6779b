package com.renletro.emvcore;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Terminal configuration block exchanged with the EMV core (codes 35 and 83). Its layout is the
 * service's own, so it travels as one opaque byte array.
 */
public class DeviceInfo implements Parcelable {
    /**
     * May be null. writeByteArray sends null as length -1, and createByteArray returns null for
     * it.
     */
    public byte[] data;

    /**
     * Leaves data null.
     */
    public DeviceInfo() {
    }

    public DeviceInfo(byte[] data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only field written, so createFromParcel reads back exactly one byte array and the
        // reader stays in step.
        dest.writeByteArray(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in.createByteArray());
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
}
