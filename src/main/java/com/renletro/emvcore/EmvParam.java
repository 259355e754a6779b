/*
 * Holds the terminal and merchant configuration sent to the EMV kernel service and moves it across
 * process boundaries as a Parcelable. writeToParcel flattens every field in a fixed order with
 * each byte array forced to a set length, and the CREATOR's parseParam reads the same fields back
 * in the same order into fresh buffers of those lengths before handing them to the full
 * constructor. The two method bodies must stay in step: adding, reordering or resizing a field in
 * one without the other shifts every later value.
 */
package com.renletro.emvcore;

import android.os.Parcel;
import android.os.Parcelable;

import com.renletro.bytes.ByteUtils;

import java.util.Arrays;

/**
 * 
 * 内核管理的配置参数
 * 
 *
 */
public class EmvParam implements Parcelable {
	/**
	 * 商户名称
	 */
	public byte[] merchName = new byte[256];
	
	/**
	 * 商户种类
	 */
	public byte[] merchCateCode = new byte[2];
	
	/**
	 * 商户号
	 */
	public byte[] merchId = new byte[15];
	
	/**
	 * 终端号
	 */
	public byte[] termId = new byte[8];

	/**
	 * 终端类型
	 */
	public byte terminalType;
	
	/**
	 * 终端特征码
	 */
	public byte[] capability = new byte[3];
	
	/**
	 * 终端其他特征码
	 */
	public byte[] exCapability = new byte[5];

	/**
	 * 交易指数
	 */
	public byte transCurrExp;
	
	/**
	 * 参考指数
	 */
	public byte referCurrExp;
	
	/**
	 * 参考货币代码
	 */
	public byte referCurrCode[] = new byte[2];
	
	/**
	 * 国家代码
	 */
	public byte countryCode[] = new byte[2];
	
	/**
	 * 交易货币代码
	 */
	public byte transCurrCode[] = new byte[2];
	
	/**
	 * 参考货币转换
	 */
	public long referCurrCon;	
	
	/**
	 * 内核管理的配置参数
	 * @param merchName
	 * @param merchCateCode
	 * @param merchId
	 * @param termId
	 * @param terminalType
	 * @param capability
	 * @param exCapability
	 * @param transCurrExp
	 * @param referCurrExp
	 * @param referCurrCode
	 * @param countryCode
	 * @param transCurrCode
	 * @param referCurrCon
	 */
	public EmvParam(byte[] merchName, byte[] merchCateCode, byte[] merchId,
			byte[] termId, byte terminalType, byte[] capability,
			byte[] exCapability, byte transCurrExp, byte referCurrExp,
			byte[] referCurrCode, byte[] countryCode, byte[] transCurrCode,
			long referCurrCon) {
		// The arrays are stored by reference, not copied. writeToParcel pads or cuts each to the
		// length the default constructor uses, which the receiving side's readByteArray expects.
		super();
		this.merchName = merchName;
		this.merchCateCode = merchCateCode;
		this.merchId = merchId;
		this.termId = termId;
		this.terminalType = terminalType;
		this.capability = capability;
		this.exCapability = exCapability;
		this.transCurrExp = transCurrExp;
		this.referCurrExp = referCurrExp;
		this.referCurrCode = referCurrCode;
		this.countryCode = countryCode;
		this.transCurrCode = transCurrCode;
		this.referCurrCon = referCurrCon;
	}

	/**
	 * Fills every array field with zeros at its wire length and every scalar with 0, so an
	 * instance built this way writes out without padding or cutting.
	 */
	public EmvParam() {
		this.merchName = new byte[256];
		this.merchCateCode = new byte[2];
		this.merchId = new byte[15];
		this.termId = new byte[8];
		this.terminalType = 0;
		this.capability = new byte[3];
		this.exCapability = new byte[5];
		this.transCurrExp = 0;
		this.referCurrExp = 0;
		this.referCurrCode = new byte[2];
		this.countryCode = new byte[2];
		this.transCurrCode = new byte[2];
		this.referCurrCon = 0;
	}
	
	
	
	/**
	 * 0 means no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		
		return 0;
	}

	@Override
	public String toString() {
		// Prints byte arrays as hex via ByteUtils.toHex and the byte and long fields as signed
		// decimals.
		String info = "PosEmvParam:";
		String strMerchName = "MerchName= " + ByteUtils.toHex(merchName) + ", ";
		String strMerchCateCode = "MerchCateCode= " + ByteUtils.toHex(merchCateCode) + ", ";
		String strMerchId = "MerchId= " + ByteUtils.toHex(merchId) + ", ";
		String strTermId = "TermId= " + ByteUtils.toHex(termId) + ", ";
		String strTerminalType = "TerminalType= " + this.terminalType + ", ";
		String strCapability = "Capability= " + ByteUtils.toHex(capability);
		String strExCapability = "ExCapability= " + ByteUtils.toHex(exCapability);
		String strTransCurrExp = "TransCurrExp= " + this.transCurrExp + ", ";
		String strReferCurrExp = "ReferCurrExp= " + this.referCurrExp + ", ";
		String strReferCurrCode = "ReferCurrCode= " + ByteUtils.toHex(referCurrCode);
		String strCountryCode = "CountryCode= " + ByteUtils.toHex(countryCode);
		String strTransCurrCode = "TransCurrCode= " + ByteUtils.toHex(transCurrCode);
		String strReferCurrCon = "ReferCurrCon= " + this.referCurrCon;
		
		info = info + strMerchName + strMerchCateCode + strMerchId + strTermId
				+ strTerminalType + strCapability + strExCapability
				+ strTransCurrExp + strReferCurrExp + strReferCurrCode
				+ strCountryCode + strTransCurrCode + strReferCurrCon;
		return info;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Arrays.copyOf pads with zeros or truncates to the given length, e.g. a 20-byte merchId
		// goes out as its first 15 bytes and a 1-byte one as that byte plus 14 zeros; each array
		// must be non-null, since copyOf throws on null.
		dest.writeByteArray(Arrays.copyOf(merchName, 256));
		dest.writeByteArray(Arrays.copyOf(merchCateCode, 2));
		dest.writeByteArray(Arrays.copyOf(merchId, 15));
		dest.writeByteArray(Arrays.copyOf(termId, 8));
		// Single bytes and the long sit between the arrays in this exact order, which parseParam
		// repeats read for read.
		dest.writeByte(terminalType);
		dest.writeByteArray(Arrays.copyOf(capability, 3));
		dest.writeByteArray(Arrays.copyOf(exCapability, 5));
		dest.writeByte(transCurrExp);
		dest.writeByte(referCurrExp);
		dest.writeByteArray(Arrays.copyOf(referCurrCode, 2));
		dest.writeByteArray(Arrays.copyOf(countryCode, 2));
		dest.writeByteArray(Arrays.copyOf(transCurrCode, 2));
		// The long is written last, so referCurrCon is the final value parseParam reads.
		dest.writeLong(referCurrCon);
	}
	
	/**
	 * Raw, untyped Creator: createFromParcel and newArray return Object and pass straight to the
	 * typed parseParam and newParamArray.
	 */
	public static final Parcelable.Creator CREATOR = new Creator() {
		
		// Parcel.readByteArray requires the target array to have the same length as the written
		// array and throws otherwise, so writeToParcel pads or cuts every array to these sizes; a
		// 10-byte merchName, for example, arrives as 256 bytes.
		public EmvParam parseParam(Parcel source)
		{
			byte[] merchName1, merchCateCode1, merchId1, termId1, capability1, exCapability1, referCurrCode1, countryCode1, transCurrCode1;
			byte terminalType1, transCurrExp1, referCurrExp1;
			merchName1 = new byte[256];
			merchCateCode1 = new byte[2];
			merchId1 = new byte[15];
			termId1 = new byte[8];
			capability1 = new byte[3];
			exCapability1 = new byte[5];
			referCurrCode1 = new byte[2];
			countryCode1 = new byte[2];
			transCurrCode1 = new byte[2];
			source.readByteArray(merchName1);
			source.readByteArray(merchCateCode1);
			source.readByteArray(merchId1);
			source.readByteArray(termId1);
			terminalType1 = source.readByte();
			source.readByteArray(capability1);
			source.readByteArray(exCapability1);
			transCurrExp1 = source.readByte();
			referCurrExp1 = source.readByte();
			source.readByteArray(referCurrCode1);
			source.readByteArray(countryCode1);
			source.readByteArray(transCurrCode1);
			long referCurrCon1 = source.readLong();
						
			// The freshly read buffers are handed over without another copy, so the new EmvParam
			// owns them.
			return new EmvParam(merchName1, merchCateCode1, merchId1, termId1, 
					terminalType1, capability1, exCapability1, transCurrExp1, referCurrExp1, 
					referCurrCode1, countryCode1, transCurrCode1, referCurrCon1);
		}

		// Array of nulls of the given size, as Parcelable.Creator.newArray expects.
		public EmvParam[] newParamArray(int size) {
			return new EmvParam[size];
		}

		@Override
		public Object createFromParcel(Parcel source) {
			return parseParam(source);
		}

		@Override
		public Object[] newArray(int size) {
			return newParamArray(size);
		}
	};
}
