/*
 * Carries a byte buffer plus a count of valid bytes across a Binder Parcel. writeToParcel sends
 * the count and then that many bytes. CREATOR and readFromParcel read the same layout, allocating
 * a buffer of exactly the count and leaving data null when the count is zero or negative.
 */
package com.renletro.bytes;

import android.os.Parcel;
import android.os.Parcelable;

public class PosByteArray implements Parcelable {
	/**
	 * Number of meaningful bytes, which may be smaller than data.length.
	 */
	public int length = 0;
	public byte[] data = null;

	public PosByteArray() {
	}

	public PosByteArray(byte[] data, int length) {
		this.length = length;
		this.data = data;
	}

	public void readFromParcel(Parcel parcel) {
		this.length = parcel.readInt();
		if (this.length <= 0) {
			this.data = null;
		} else {
			this.data = new byte[this.length];
			// readByteArray checks that the array length matches the length written with the
			// bytes, which holds because the writer sends exactly count bytes after count.
			parcel.readByteArray(this.data);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the valid bytes travel, no more than data holds, so the reader's buffer of the written
		// length fits them.
		int count = data == null ? Math.min(length, 0) : Math.min(length, data.length);
		dest.writeInt(count);
		if (count > 0) {
			dest.writeByteArray(data, 0, count);
		}
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public PosByteArray createFromParcel(Parcel parcel) {
			int length = parcel.readInt();
			byte[] data = null;
			if (length > 0) {
				data = new byte[length];
				parcel.readByteArray(data);
			}
			return new PosByteArray(data, length);
		}

		@Override
		public PosByteArray[] newArray(int size) {
			return new PosByteArray[size];
		}
	};

	@Override
	public String toString() {
		// toHex reads length bytes from data, so length must not exceed data.length here; a null
		// data prints "null!".
		return "PosByteArray:" + "len= " + length + ", " + "buffer= "
				+ ByteUtils.toHex(data, 0, length);
	}
}
