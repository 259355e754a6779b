/*
 * Holds a flat set of byte flags, two int counters and five fixed-size byte arrays, and carries
 * them across Android Binder calls as a Parcelable. writeToParcel emits the fields in one fixed
 * order. PosTermInfoCreator.createFromParcel reads them back in that same order into preallocated
 * buffers and then calls the all-fields constructor, so adding, removing or reordering a field
 * needs the same change in both places. toString renders bytes as decimals and arrays through
 * ByteUtils.toHex.
 */
package com.renletro.emvcore;

import android.os.Parcel;
import android.os.Parcelable;
import com.renletro.bytes.ByteUtils;

import java.util.Arrays;

public class PosTermInfo implements android.os.Parcelable {

	/**
	 * Each single-byte field defaults to 0, which is also what an instance built by the
	 * no-argument constructor sends.
	 */
	public byte bLanguage = 0;
	public byte bBatchCapture = 0;
	public byte bShowRandNum = 0;
	public byte	posEntryMode = 0;
	/**
	 * The three amount arrays start as 6 zero bytes. 6 is the length writeToParcel pads or cuts to
	 * and the length the creator allocates, so an array set to another length comes back different
	 * after a round trip: a 4-byte array arrives as those 4 bytes followed by 2 zeros.
	 */
	public byte[] amtNet = new byte[6];
	public byte[] amtAuthBin = new byte[6];
	public byte[] amtTrans = new byte[6];
	/**
	 * Both counters travel as full 32-bit ints via writeInt and readInt, so any int value,
	 * negative included, comes back unchanged.
	 */
	public int batchTransNum = 0;
	public int transSeqCount = 0;
	/**
	 * authorCode is 6 bytes and authRespCode 2 bytes on the wire, with the same pad-or-cut rule as
	 * the amount arrays.
	 */
	public byte[] authorCode = new byte[6];
	public byte[] authRespCode = new byte[2];
	public byte bAppSelFlag = 0;
	public byte bCardRefer = 0;
	public byte bForcedOnline = 0;
	public byte bBypassPin = 0;
	public byte bEquippedPinpad = 0;
	public byte bEnterAmtSamePad = 0;
	public byte bHolderConfirm = 0;
	public byte bIssuerRefer = 0;
	public byte bSurportAdvices = 0;
	public byte bSurportTac = 0;
	public byte bExceptionFile = 0;
	public byte bDefaultTdol = 0;
	public byte bDefaultDdol = 0;
	public byte magFailToIc = 0;
	public byte bActionRequired = 0;
	public byte bTransType = 0;
	public byte bGetDataPin = 0;
	public byte bSurportPseSel = 0;
	public byte bLimitCheckAmtAll = 0;
	public byte bTermEcSpt = 0;
	public byte rfu = 0;

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents(){
		return 0;
	}

	/**
	 * The flags argument is ignored, and the write order here is the wire format. A null array
	 * field makes Arrays.copyOf throw NullPointerException, so every array field must be non-null
	 * before the object is parcelled.
	 */
	@Override
	public void writeToParcel(Parcel out,int f){
		out.writeByte(this.bLanguage);
		out.writeByte(this.bBatchCapture);
		out.writeByte(this.bShowRandNum);
		out.writeByte(this.posEntryMode);
		// writeByteArray writes a length prefix before the bytes. The reading side's readByteArray
		// expects that length to equal the size of its preallocated buffer, so each array is padded
		// or cut to that size.
		out.writeByteArray(Arrays.copyOf(this.amtNet, 6));
		out.writeByteArray(Arrays.copyOf(this.amtAuthBin, 6));
		out.writeByteArray(Arrays.copyOf(this.amtTrans, 6));
		// The two ints sit between the amount arrays and the code arrays, and createFromParcel
		// reads them at this same position.
		out.writeInt(this.batchTransNum);
		out.writeInt(this.transSeqCount);
		out.writeByteArray(Arrays.copyOf(this.authorCode, 6));
		out.writeByteArray(Arrays.copyOf(this.authRespCode, 2));
		// The remaining twenty-one single-byte fields follow in declaration order, ending with
		// rfu, and the creator reads exactly these in this order.
		out.writeByte(this.bAppSelFlag);
		out.writeByte(this.bCardRefer);
		out.writeByte(this.bForcedOnline);
		out.writeByte(this.bBypassPin);
		out.writeByte(this.bEquippedPinpad);
		out.writeByte(this.bEnterAmtSamePad);
		out.writeByte(this.bHolderConfirm);
		out.writeByte(this.bIssuerRefer);
		out.writeByte(this.bSurportAdvices);
		out.writeByte(this.bSurportTac);
		out.writeByte(this.bExceptionFile);
		out.writeByte(this.bDefaultTdol);
		out.writeByte(this.bDefaultDdol);
		out.writeByte(this.magFailToIc);
		out.writeByte(this.bActionRequired);
		out.writeByte(this.bTransType);
		out.writeByte(this.bGetDataPin);
		out.writeByte(this.bSurportPseSel);
		out.writeByte(this.bLimitCheckAmtAll);
		out.writeByte(this.bTermEcSpt);
		out.writeByte(this.rfu);
	}

	/**
	 * Copies each argument into the matching field. The array arguments are stored by reference,
	 * not copied, so later changes the caller makes to those arrays show in this object. Null
	 * arrays are accepted here but make writeToParcel throw. PosTermInfoCreator calls this with
	 * freshly read buffers.
	 */
	public PosTermInfo(byte bLanguage, byte bBatchCapture, byte bShowRandNum, byte posEntryMode, byte[] amtNet, byte[] amtAuthBin, byte[] amtTrans, int batchTransNum, int transSeqCount,
				byte[] authorCode, byte[] authRespCode, byte bAppSelFlag, byte bCardRefer, byte bForcedOnline, byte bBypassPin, byte bEquippedPinpad,
				byte bEnterAmtSamePad, byte bHolderConfirm, byte bIssuerRefer, byte bSurportAdvices, byte bSurportTac, byte bExceptionFile,
				byte bDefaultTdol, byte bDefaultDdol, byte magFailToIc, byte bActionRequired, byte bTransType, byte bGetDataPin, byte bSurportPseSel,
				byte bLimitCheckAmtAll, byte bTermEcSpt, byte rfu){
		this.bLanguage = bLanguage;
		this.bBatchCapture = bBatchCapture;
		this.bShowRandNum = bShowRandNum;
		this.posEntryMode = posEntryMode;

		this.amtNet = amtNet;
		this.amtAuthBin = amtAuthBin;
		this.amtTrans = amtTrans;

		this.batchTransNum = batchTransNum;
		this.transSeqCount = transSeqCount;
		this.authorCode = authorCode;
		this.authRespCode = authRespCode;
		this.bAppSelFlag = bAppSelFlag;
		this.bCardRefer = bCardRefer;
		this.bForcedOnline = bForcedOnline;
		this.bBypassPin = bBypassPin;
		this.bEquippedPinpad = bEquippedPinpad;
		this.bEnterAmtSamePad = bEnterAmtSamePad;
		this.bHolderConfirm = bHolderConfirm;
		this.bIssuerRefer = bIssuerRefer;
		this.bSurportAdvices = bSurportAdvices;
		this.bSurportTac = bSurportTac;
		this.bExceptionFile = bExceptionFile;
		this.bDefaultTdol = bDefaultTdol;
		this.bDefaultDdol = bDefaultDdol;
		this.magFailToIc = magFailToIc;
		this.bActionRequired = bActionRequired;
		this.bTransType = bTransType;
		this.bGetDataPin = bGetDataPin;
		this.bSurportPseSel = bSurportPseSel;
		this.bLimitCheckAmtAll = bLimitCheckAmtAll;
		this.bTermEcSpt = bTermEcSpt;
		this.rfu = rfu;
	}

	/**
	 * Leaves every field at its declared default: zero bytes, zero ints and zero-filled arrays of
	 * the wire lengths.
	 */
	public PosTermInfo(){
	}

	/**
	 * Android's Parcel machinery looks up this public static field by name to rebuild instances,
	 * and this one delegates to PosTermInfoCreator.
	 */
	public static final Parcelable.Creator CREATOR = new PosTermInfoCreator();

	@Override
	public String toString(){
		// Each part is a label, a value and a separator. Arrays are shown in hex through
		// ByteUtils.toHex, and bytes are shown as signed decimals, so a flag of 0xFF prints as -1.
		String str = "";
		String Handler = "PosTermInfo:";

		String bLanguage = "bLanguage= " + this.bLanguage + ", ";
		String bBatchCapture = "bBatchCapture= " + this.bBatchCapture + ", ";
		String bShowRandNum = "bShowRandNum= " + this.bShowRandNum + ", ";
		String posEntryMode = "POSEntryMode= " + this.posEntryMode + ", ";
		String amtNet = "AmtNet= " + ByteUtils.toHex(this.amtNet) + ", ";
		String amtAuthBin = "AmtAuthBin= " + ByteUtils.toHex(this.amtAuthBin) + ", ";
		String amtTrans = "AmtTrans= " + ByteUtils.toHex(this.amtTrans) + ", ";
		String batchTransNum = "BatchTransNum= " + this.batchTransNum + ", ";
		String transSeqCount = "TransSeqCount= " + this.transSeqCount + ", ";
		String authorCode = "AuthorCode= " + ByteUtils.toHex(this.authorCode);
		String authRespCode = "AuthRespCode= " + ByteUtils.toHex(this.authRespCode);
		String bAppSelFlag = "bAppSelFlag= " + this.bAppSelFlag + ", ";
		String bCardRefer = "bCardRefer= " + this.bCardRefer + ", ";
		String bForcedOnline = "bForcedOnline= " + this.bForcedOnline + ", ";
		String bBypassPin = "bBypassPIN= " + this.bBypassPin + ", ";
		String bEquippedPinpad = "bEquippedPINPAD= " + this.bEquippedPinpad + ", ";
		String bEnterAmtSamePad = "bEnterAmtSamePAD= " + this.bEnterAmtSamePad + ", ";
		String bHolderConfirm = "bHolderConfirm= " + this.bHolderConfirm + ", ";
		String bIssuerRefer = "bIssuerRefer= " + this.bIssuerRefer + ", ";
		String bSurportAdvices = "bSurportAdvices= " + this.bSurportAdvices + ", ";
		String bSurportTac = "bSurportTAC= " + this.bSurportTac + ", ";
		String bExceptionFile = "bExceptionFile= " + this.bExceptionFile + ", ";
		String bDefaultTdol = "bDefaultTDOL= " + this.bDefaultTdol + ", ";
		String bDefaultDdol = "bDefaultDDOL= " + this.bDefaultDdol + ", ";
		String magFailToIc = "MagFailtoIC= " + this.magFailToIc + ", ";
		String bActionRequired = "bActionRequired= " + this.bActionRequired + ", ";
		String bTransType = "bTransType= " + this.bTransType + ", ";
		String bGetDataPin = "bGetDataPIN= " + this.bGetDataPin + ", ";
		String bSurportPseSel = "bSurportPSESel= " + this.bSurportPseSel + ", ";
		String bLimitCheckAmtAll = "bLimitCheckAmtAll= " + this.bLimitCheckAmtAll + ", ";
		String bTermEcSpt = "bTermEcSpt= " + this.bTermEcSpt + ", ";
		String rfu = "RFU= " + this.rfu;

		// The parts are joined onto the PosTermInfo: header in the same order as the fields are
		// parcelled.
		return str.concat(Handler).concat(bLanguage).concat(bBatchCapture).concat(bShowRandNum).concat(posEntryMode)
				.concat(amtNet).concat(amtAuthBin).concat(amtTrans).concat(batchTransNum).concat(transSeqCount).concat(authorCode)
				.concat(authRespCode).concat(bAppSelFlag).concat(bCardRefer).concat(bForcedOnline).concat(bBypassPin).concat(bEquippedPinpad)
				.concat(bEnterAmtSamePad).concat(bHolderConfirm).concat(bIssuerRefer).concat(bSurportAdvices).concat(bSurportTac).concat(bExceptionFile)
				.concat(bDefaultTdol).concat(bDefaultDdol).concat(magFailToIc).concat(bActionRequired).concat(bTransType).concat(bGetDataPin)
				.concat(bSurportPseSel).concat(bLimitCheckAmtAll).concat(bTermEcSpt).concat(rfu);
	}
}
