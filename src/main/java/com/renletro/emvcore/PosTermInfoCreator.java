/*
 * Rebuilds a PosTermInfo from a Parcel by reading every field in exactly the order
 * PosTermInfo.writeToParcel writes them, then passing the values to its all-fields constructor.
 */
package com.renletro.emvcore;

import android.os.Parcel;

final class PosTermInfoCreator implements android.os.Parcelable.Creator
{
  @Override
  public PosTermInfo createFromParcel (Parcel in)
  {
    // Buffers are allocated at the wire lengths of 6, 6, 6, 6 and 2 bytes, and readByteArray fills
    // them in place. These sizes must stay equal to the lengths passed to Arrays.copyOf on the
    // writing side.
    byte[] amtNet = new byte[6];
    byte[] amtAuthBin = new byte[6];
    byte[] amtTrans = new byte[6];

    byte[] authorCode = new byte[6];
    byte[] authRespCode = new byte[2];

    // Reads are positional, with no tags. Reading one field early or late shifts every later
    // value; swapping two flag reads, for instance, would hand each field the other's byte.
    byte bLanguage = in.readByte();
    byte bBatchCapture = in.readByte();
    byte bShowRandNum = in.readByte();
    byte posEntryMode = in.readByte();

    in.readByteArray(amtNet);
    in.readByteArray(amtAuthBin);
    in.readByteArray(amtTrans);

    int batchTransNum = in.readInt();
    int transSeqCount = in.readInt();

    in.readByteArray(authorCode);
    in.readByteArray(authRespCode);

    byte bAppSelFlag = in.readByte();
    byte bCardRefer = in.readByte();
    byte bForcedOnline = in.readByte();
    byte bBypassPin = in.readByte();
    byte bEquippedPinpad = in.readByte();
    byte bEnterAmtSamePad = in.readByte();
    byte bHolderConfirm = in.readByte();
    byte bIssuerRefer = in.readByte();
    byte bSurportAdvices = in.readByte();
    byte bSurportTac = in.readByte();
    byte bExceptionFile = in.readByte();
    byte bDefaultTdol = in.readByte();
    byte bDefaultDdol = in.readByte();
    byte magFailToIc = in.readByte();
    byte bActionRequired = in.readByte();
    byte bTransType = in.readByte();
    byte bGetDataPin = in.readByte();
    byte bSurportPseSel = in.readByte();
    byte bLimitCheckAmtAll = in.readByte();
    byte bTermEcSpt = in.readByte();
    byte rfu = in.readByte();

    // The new object keeps these local buffers as its array fields.
    return new PosTermInfo(
    		bLanguage, bBatchCapture, bShowRandNum, posEntryMode,
    		amtNet, amtAuthBin, amtTrans, 
    		batchTransNum, transSeqCount, 
    		authorCode, authRespCode,
    		bAppSelFlag, bCardRefer, bForcedOnline, bBypassPin, bEquippedPinpad,
    		bEnterAmtSamePad, bHolderConfirm, bIssuerRefer, bSurportAdvices, bSurportTac, bExceptionFile,
    		bDefaultTdol, bDefaultDdol, magFailToIc, bActionRequired, bTransType, bGetDataPin, bSurportPseSel,
    		bLimitCheckAmtAll, bTermEcSpt, rfu);
  }
  
  /**
   * Used by Parcel when reading arrays of PosTermInfo; every slot of the returned array is null.
   */
  @Override
  public PosTermInfo[] newArray(int len)
  {
    return new PosTermInfo[len];
  }
}
