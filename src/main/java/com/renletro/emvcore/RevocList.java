/*
 * Carries one revocation entry, a five-byte rid, an index byte and a three-byte certSn, as a
 * Parcelable. writeToParcel writes rid, index and certSn in that order and the CREATOR reads them
 * back in the same order into fresh 5- and 3-byte buffers.
 */
package com.renletro.emvcore;

import android.os.Parcel;
import android.os.Parcelable;

import com.renletro.bytes.ByteUtils;

import java.util.Arrays;

public class RevocList implements Parcelable{

    	/**
	     * RID
	     */
	public byte[] rid = new byte[5];
	
	/**
	 * Index
	 */
	public byte index;
	
	/**
	 * CA certification serial number
	 */
	public byte[] certSn = new byte[3];	

	public RevocList() {
		rid = new byte[5];
		index = 0;
		certSn = new byte[3];
	}

	/**
	 * Keeps the caller's arrays by reference; their lengths are only fixed when the object is
	 * written to a parcel.
	 */
	public RevocList(byte[] ucRid, byte ucIndex, byte[] ucCertSn) {
		this.rid = ucRid;
		this.index = ucIndex;
		this.certSn = ucCertSn;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString()
    {
        String info = "PosEmvRevocList:";
		String strUcRid = "ucRid= " + ByteUtils.toHex(rid) + ", ";
		String strUcIndex = "ucIndex= " + index + ", ";
		String strUcCertSn = "ucCertSn= " + ByteUtils.toHex(certSn);
		info = info + strUcRid + strUcIndex + strUcCertSn;
        return info;
    }
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Arrays.copyOf zero-pads or cuts, so a 4-byte rid goes out as those 4 bytes plus one zero
		// byte; a null array throws here.
		dest.writeByteArray(Arrays.copyOf(rid, 5));
		dest.writeByte(index);
		dest.writeByteArray(Arrays.copyOf(certSn, 3));
	}
	
	public static final Parcelable.Creator CREATOR = new Creator() {

		// The fixed 5- and 3-byte buffers make readByteArray throw on arrays of other lengths, so
		// writeToParcel pads or cuts rid and certSn to these sizes.
		public RevocList parseRevocList(Parcel source) {
			byte[] ucRid1 = new byte[5];
			byte[] ucCertSn1 = new byte[3];
			source.readByteArray(ucRid1);
			byte ucIndex1 = source.readByte();
			source.readByteArray(ucCertSn1);
			return new RevocList(ucRid1, ucIndex1, ucCertSn1);
		}

		public RevocList[] newRevocListArray(int size) {
			return new RevocList[size];
		}

		@Override
		public Object createFromParcel(Parcel source) {
			return parseRevocList(source);
		}

		@Override
		public Object[] newArray(int size) {
			return newRevocListArray(size);
		}
	};	
}
