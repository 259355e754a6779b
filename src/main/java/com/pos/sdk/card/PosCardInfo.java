/*
 * Carries one card's description between the card service and its callers: category, type,
 * channel, serial number and attribute bytes. It serves as the out-parameter of getCardInfo and
 * the element of getCardInfoList. writeToParcel, readFromParcel and CREATOR share one layout:
 * three ints, then for each byte array an int length followed by the bytes, with length 0 standing
 * for null. The copy constructor and copyFrom make their own copies of the arrays instead of
 * sharing them.
 */
package com.pos.sdk.card;

import android.os.Parcel;
import android.os.Parcelable;

import com.renletro.bytes.ByteUtils;

import java.util.Arrays;

public class PosCardInfo
  implements Parcelable
{
  public int mCategory;
  public int mCardType;
  public int mCardChannel;
  public byte[] mSerialNum;
  public byte[] mAttribute;
  /**
   * This raw Creator returns Object, so createFromParcel and newArray delegate to typed helpers.
   */
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
  {
    public PosCardInfo createInfo(Parcel parcel) {
      PosCardInfo cardInfo = new PosCardInfo();
      cardInfo.mCategory = parcel.readInt();
      cardInfo.mCardType = parcel.readInt();
      cardInfo.mCardChannel = parcel.readInt();
      // writeByteArray adds its own length prefix, so a non-empty array is written as two equal
      // lengths. readByteArray checks the array it is given against the second length and fails if
      // the two differ.
      int serialNumLen=parcel.readInt();
      // A length of 0 or less leaves the field null, so an empty array sent out comes back as
      // null.
      if(serialNumLen>0){
        byte[] serialNum=new byte[serialNumLen];
        parcel.readByteArray(serialNum);
        cardInfo.mSerialNum= serialNum;
      }
      int attrLen=parcel.readInt();
      if(attrLen>0){
        byte[] attr=new byte[attrLen];
        parcel.readByteArray(attr);
        cardInfo.mAttribute= attr;
      }
      return cardInfo;

    }

    public PosCardInfo[] newInfoArray(int size)
    {
      return new PosCardInfo[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel)
    {
      return createInfo(parcel);
    }

    @Override
    public Object[] newArray(int size)
    {
      return newInfoArray(size);
    }
  };

  public PosCardInfo(int category, int cardType, int cardChannel, byte[] serialNum, byte[] attribute)
  {
    this.mCategory = category;
    this.mCardType = cardType;
    this.mCardChannel = cardChannel;
    this.mSerialNum = serialNum;
    this.mAttribute = attribute;
  }

  public PosCardInfo()
  {
    this.mCategory = 0;
    this.mCardType = 0;
    this.mCardChannel = 0;
    this.mSerialNum = null;
    this.mAttribute = null;
  }

  public PosCardInfo(PosCardInfo other)
  {
    this.mCategory = other.mCategory;
    this.mCardType = other.mCardType;
    this.mCardChannel = other.mCardChannel;
    if (other.mSerialNum != null)
      this.mSerialNum = Arrays.copyOf(other.mSerialNum, other.mSerialNum.length);
    if (other.mAttribute != null)
      this.mAttribute = Arrays.copyOf(other.mAttribute, other.mAttribute.length);
  }

  public void copyFrom(PosCardInfo other)
  {
    this.mCategory = other.mCategory;
    this.mCardType = other.mCardType;
    this.mCardChannel = other.mCardChannel;
    // A null array in other leaves this object's current array in place instead of clearing it.
    if (other.mSerialNum != null)
      this.mSerialNum = Arrays.copyOf(other.mSerialNum, other.mSerialNum.length);
    if (other.mAttribute != null)
      this.mAttribute = Arrays.copyOf(other.mAttribute, other.mAttribute.length);
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  /**
   * Fields whose length is zero or less become null, as in CREATOR, so a reused object keeps no
   * arrays of the card read before.
   */
  public void readFromParcel(Parcel source) {

    this.mCategory = source.readInt();
    this.mCardType = source.readInt();
    this.mCardChannel = source.readInt();

    int serialNumLen = source.readInt();
    if (serialNumLen > 0)
    {
      this.mSerialNum = new byte[serialNumLen];
      source.readByteArray(this.mSerialNum);
    }
    else
    {
      this.mSerialNum = null;
    }

    serialNumLen = source.readInt();
    if(serialNumLen>0) {
      this.mAttribute = new byte[serialNumLen];
      source.readByteArray(this.mAttribute);
    } else {
      this.mAttribute = null;
    }

  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("mCategory= ").append(this.mCategory).append(", ");
    sb.append("mCardType= ").append(this.mCardType).append(", ");
    sb.append("mCardChannel= ").append(this.mCardChannel).append(", ");
    sb.append("mSerialNum= ").append(ByteUtils.toHex(this.mSerialNum)).append(", ");
    sb.append("mAttribute= ").append(ByteUtils.toHex(this.mAttribute));
    return "PosCardInfo:" + sb.toString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.mCategory);
    dest.writeInt(this.mCardType);
    dest.writeInt(this.mCardChannel);
    // An array is written only when it has bytes, and the length written first lets readers size
    // the buffer before readByteArray.
    if (this.mSerialNum != null && this.mSerialNum.length > 0)
    {
      dest.writeInt(mSerialNum.length);
      dest.writeByteArray(this.mSerialNum);
    }
    else
    {
      // A null or empty array is written only as length 0, and readers turn it back into null.
      dest.writeInt(0);
    }

    if (this.mAttribute != null && this.mAttribute.length > 0)
    {
      dest.writeInt(mAttribute.length);
      dest.writeByteArray(this.mAttribute);
    }
    else
    {
      dest.writeInt(0);
    }

  }
}
