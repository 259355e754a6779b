package com.renletro.printer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of the current print job as the service reports it: status 1 done, 4 out of paper,
 * 5 overheated, 6 other error.
 */
public class PrintData implements Parcelable {
    public int status;

    public PrintData() {
    }

    public void readFromParcel(Parcel in) {
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public PrintData createFromParcel(Parcel in) {
            PrintData data = new PrintData();
            data.readFromParcel(in);
            return data;
        }

        @Override
        public PrintData[] newArray(int size) {
            return new PrintData[size];
        }
    };
}
