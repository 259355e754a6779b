/*
 * Moves one key record, with modulus and exponent buffers, across Binder as a Parcelable;
 * EmvCore.addCapk takes one. The default constructor and createFromParcel both use the same array
 * sizes (rid 5, modul 248, exponent 3, expDate 3, checkSum 20), and writeToParcel forces each
 * array to that size. The two length ints travel beside their arrays and are never checked against
 * them.
 */
package com.renletro.emvcore;

import android.os.Parcel;
import android.os.Parcelable;
import com.renletro.bytes.ByteUtils;

import java.util.Arrays;

public class Capk implements Parcelable {

    public byte[] rid;
    public byte keyIndex;
    public byte hashIndex;
    public byte arithIndex;
    /**
     * Sent separately from modul. Nothing here compares it with the 248-byte buffer, so a
     * modulLength of 300 would be sent unchanged.
     */
    public int modulLength;
    public byte[] modul;
    public int exponentLength;
    public byte[] exponent;
    public byte[] expDate;
    public byte[] checkSum;
    public static final Creator CREATOR = new Creator() {
        // Reads in the order writeToParcel writes. Each readByteArray needs the incoming length to
        // equal its buffer's size, which writeToParcel guarantees by padding or cutting.
        public Capk createFromParcel(Parcel in) {
            byte rid[] = new byte[5];
            byte modul[] = new byte[248];
            byte exp[] = new byte[3];
            byte expDate[] = new byte[3];
            byte checkSum[] = new byte[20];

            in.readByteArray(rid);
            byte keyIndex = in.readByte();
            byte hashIndex = in.readByte();
            byte arithIndex = in.readByte();
            // For both the modulus and the exponent, the length int is read just before its array.
            int modulLength = in.readInt();
            in.readByteArray(modul);
            int expLength = in.readInt();
            in.readByteArray(exp);
            in.readByteArray(expDate);
            in.readByteArray(checkSum);
            
            // The arrays passed here are new, so the rebuilt key shares no storage with the
            // sender.
            return new Capk(rid,keyIndex,hashIndex,arithIndex,modulLength,modul
                    ,expLength,exp,expDate,checkSum);
        }

        // Returns an array of nulls of the requested size, as Parcelable.Creator requires.
        public Capk[] newArray(int size) {
            return new Capk[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Both lengths start at 0 while modul and exponent are already full-sized zero buffers.
     */
    public Capk() {
        rid = new byte[5];
        keyIndex = 0;
        hashIndex = 0;
        arithIndex = 0;
        modulLength = 0;
        modul = new byte[248];
        exponentLength = 0;
        exponent = new byte[3];
        expDate = new byte[3];
        checkSum = new byte[20];
    }

    /**
     * Keeps the caller's array references without copying, so later edits to those arrays show
     * through.
     */
    public Capk(byte[] rid, byte keyIndex, byte hashIndex, byte arithIndex, int modulLength
            , byte[] modul, int exponentLength, byte[] exponent, byte[] expDate, byte[] checkSum) {
        this.rid = rid;
        this.keyIndex = keyIndex;
        this.hashIndex = hashIndex;
        this.arithIndex = arithIndex;
        this.modulLength = modulLength;
        this.modul = modul;
        this.exponentLength = exponentLength;
        this.exponent = exponent;
        this.expDate = expDate;
        this.checkSum = checkSum;
    }

    /**
     * Byte fields are cast to int with their sign, so a keyIndex of 0x92 prints as -110.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder().append("PosEmvCapk:").append("RID= " +
                ByteUtils.toHex(rid) + ", ")
                .append("KeyID= " + (int) keyIndex + ", ")
                .append("HashInd= " + (int) hashIndex + ", ")
                .append("ArithInd= " + (int) arithIndex + ", ")
                .append("ModulLen= " + modulLength + ", ")
                .append("Modul= " + ByteUtils.toHex(modul)+", ")
                .append("ExponentLen= " + exponentLength + ", ")
                .append("Exponent= " + ByteUtils.toHex(exponent)+", ")
                .append("ExpDate= " + ByteUtils.toHex(expDate)+", ")
                .append("CheckSum= " + ByteUtils.toHex(checkSum));
            return sb.toString();
    }

    /**
     * Field order must match createFromParcel exactly; each array is length-prefixed and padded or
     * cut to the reader's buffer size.
     */
    public void writeToParcel(Parcel parcel, int arg) {
        
        // Arrays.copyOf throws NullPointerException if any array is null; a 256-byte modul, for
        // example, loses its last 8 bytes.
        parcel.writeByteArray(Arrays.copyOf(rid, 5));
        parcel.writeByte(keyIndex);
        parcel.writeByte(hashIndex);
        parcel.writeByte(arithIndex);
        parcel.writeInt(modulLength);
        parcel.writeByteArray(Arrays.copyOf(modul, 248));
        parcel.writeInt(exponentLength);
        parcel.writeByteArray(Arrays.copyOf(exponent, 3));
        parcel.writeByteArray(Arrays.copyOf(expDate, 3));
        parcel.writeByteArray(Arrays.copyOf(checkSum, 20));

    }
}
