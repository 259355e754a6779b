package com.renletro.emvcore;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Terminal configuration block exchanged with the EMV core (codes 35 and 83). Its layout is the
 * service's own, so it travels as one opaque byte array.
 */
public class DeviceInfo2 implements Parcelable {
    public byte[] data;

    public DeviceInfo2() {
    }

    public DeviceInfo2(byte[] data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public DeviceInfo2 createFromParcel(Parcel in) {
            return new DeviceInfo2(in.createByteArray());
        }

        @Override
        public DeviceInfo2[] newArray(int size) {
            return new DeviceInfo2[size];
        }
    };
}
