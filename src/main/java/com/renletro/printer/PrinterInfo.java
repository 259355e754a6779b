package com.renletro.printer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Printer facts filled by the service; width is the printable dots per line, 1048575 when
 * unknown.
 */
public class PrinterInfo implements Parcelable {
    public int width = 1048575;

    public PrinterInfo() {
    }

    public void readFromParcel(Parcel in) {
        width = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
