/*
 * Moves one application's parameter record across Binder as a Parcelable; EmvCore.addAppEntry
 * takes one and getAppList returns an array of them. The no-argument constructor allocates all ten
 * byte arrays at their wire sizes and zeroes the scalars, and the full constructor stores whatever
 * it is given. CREATOR rebuilds an instance by reading fields in exactly the order writeToParcel
 * writes them, so the wire layout is fixed by these two methods together. toString produces a
 * one-line dump for logging.
 */
package com.renletro.emvcore;

import android.os.Parcel;
import android.os.Parcelable;
import com.renletro.bytes.ByteUtils;

import java.util.Arrays;

public class AppList implements Parcelable {
    public byte[] appName;      // default                = new byte[33];
    public byte[] aid;          // default                = new byte[17];
    /**
     * Nothing in this class ties aidLength to the contents of aid; both are sent exactly as set.
     */
    public byte aidLength;      // default                = 0 ;
    public byte selectionFlag;  // default                = 0 ;
    public byte priority;
    public byte targetPercent;
    public byte maxTargetPercent;
    public byte floorLimitCheck;
    public byte randomTransSelection;
    public byte velocityCheck;
    /**
     * Unlike the byte fields, floorLimit and threshold hold the full int range and are sent with
     * writeInt.
     */
    public int floorLimit;
    public int threshold;
    public byte[] tacDenial;
    public byte[] tacOnline;
    public byte[] tacDefault;
    public byte[] acquirerId;
    public byte[] ddol;
    public byte[] tdol;

    public byte[] version;

    public byte[] riskManagementData;
    public byte onlinePinSupport;
    public byte ectsiFlag;
    public byte ectsiValue;
    public byte ecttlFlag;
    public int ecttlValue;
    /**
     * Each limit below has its own Exists byte; this class sends the flag and the value unchanged
     * and never consults the flag.
     */
    public byte contactlessTransLimitExists;
    public int contactlessTransLimit;
    public byte termDoCvmLimitExists;
    public int termDoCvmLimit;
    public byte contactlessOfflineLimitExists;
    public int contactlessOfflineLimit;
    /**
     * Last field on the wire, so a new field has to be added at the same position in both
     * writeToParcel and createFromParcel.
     */
    public int termLeastTransLimit;
    /**
     * Each array is preallocated at a fixed size and filled by readByteArray, which throws if the
     * written length differs. For example, ddol must be written as exactly 256 bytes, so
     * writeToParcel pads or cuts each array to the sizes used by the no-argument constructor.
     */
    public static final Creator CREATOR = new Creator() {
        // Fills freshly allocated buffers and hands them to the full constructor, so the returned
        // object holds arrays that nothing else references.
        public AppList createFromParcel(Parcel parcel) {
            byte[] appLabel = new byte[33];
            byte[] aidData = new byte[17];
            byte[] ifacDenial = new byte[6];
            byte[] ifacOnline = new byte[6];
            byte[] ifacDefault = new byte[6];
            byte[] iacquirerId = new byte[6];
            // The two DOL buffers take 512 bytes together, and both are sent at full size even
            // when the lists are short.
            byte[] iDDOL = new byte[256];
            byte[] iTDOL = new byte[256];
            byte[] iVersion = new byte[3];
            byte[] iRiskManagementData = new byte[10];
            parcel.readByteArray(appLabel);
            parcel.readByteArray(aidData);
            // The eight single-byte fields come between the aid array and the two ints; reading
            // one out of order would shift every later value.
            byte appLength = parcel.readByte();
            byte selectionFlag = parcel.readByte();
            byte applicationPriority = parcel.readByte();
            byte targetBiasedRSP = parcel.readByte();
            byte maxTargetBiasedRSP = parcel.readByte();
            byte floorLimitCheckFlag = parcel.readByte();
            byte rsp = parcel.readByte();
            byte vlp = parcel.readByte();

            int floorLimit = parcel.readInt();
            int riskThreshold = parcel.readInt();

            // The array group resumes after the two ints, in the same order as the default
            // constructor allocates them.
            parcel.readByteArray(ifacDenial);
            parcel.readByteArray(ifacOnline);
            parcel.readByteArray(ifacDefault);
            parcel.readByteArray(iacquirerId);
            parcel.readByteArray(iDDOL);
            parcel.readByteArray(iTDOL);
            parcel.readByteArray(iVersion);
            parcel.readByteArray(iRiskManagementData);
            byte ucOnlinePinSpt = parcel.readByte();
            byte ucECTSIFlg = parcel.readByte();
            byte ucECTSIVal = parcel.readByte();
            byte ucECTTLFlg = parcel.readByte();
            // From here the reads alternate between a flag byte and an int value, matching the
            // write order.
            int ulECTTLVal = parcel.readInt();
            byte ucIfContactlessTransMoneyLimitExist = parcel.readByte();
            int ulContactlessTransMoneyLimit = parcel.readInt();
            byte ucIfTermDoCvmMoneyLimitExist = parcel.readByte();
            int ulTermDoCvmMoneyLimit = parcel.readInt();
            byte ucIfContactlessOfflineTransMoneyLimitExist = parcel.readByte();
            int ulContactlessOfflineTransMoneyLimit = parcel.readInt();
            int ulTermLeastTransLimit = parcel.readInt();

            // Arguments are positional, and several local names differ from the field names (rsp
            // becomes randomTransSelection, vlp becomes velocityCheck). Two neighbouring arguments
            // of the same type could therefore swap places without any compile error.
            return new AppList(appLabel, aidData, appLength, selectionFlag, applicationPriority
                    , targetBiasedRSP, maxTargetBiasedRSP, floorLimitCheckFlag
                    , rsp, vlp, floorLimit, riskThreshold
                    , ifacDenial, ifacOnline, ifacDefault, iacquirerId
                    , iDDOL, iTDOL, iVersion, iRiskManagementData
                    , ucOnlinePinSpt, ucECTSIFlg, ucECTSIVal, ucECTTLFlg, ulECTTLVal
                    , ucIfContactlessTransMoneyLimitExist, ulContactlessTransMoneyLimit
                    , ucIfTermDoCvmMoneyLimitExist, ulTermDoCvmMoneyLimit
                    , ucIfContactlessOfflineTransMoneyLimitExist
                    , ulContactlessOfflineTransMoneyLimit, ulTermLeastTransLimit);
        }

        // Returns an array of nulls of the requested size, as Parcelable.Creator requires.
        public AppList[] newArray(int arg0) {
            return new AppList[arg0];
        }
    };

    /**
     * Gives an instance whose arrays already have their wire sizes, so writeToParcel copies them
     * without padding; for example, ddol starts as 256 zero bytes.
     */
    public AppList() {

        appName = new byte[33];
        aid = new byte[17];
        aidLength = 0;
        selectionFlag = 0;
        priority = 0;
        targetPercent = 0;
        maxTargetPercent = 0;
        floorLimitCheck = 0;
        randomTransSelection = 0;
        velocityCheck = 0;
        floorLimit = 0;
        threshold = 0;
        tacDenial = new byte[6];
        tacOnline = new byte[6];
        tacDefault = new byte[6];
        acquirerId = new byte[6];
        ddol = new byte[256];
        tdol = new byte[256];
        version = new byte[3];
        riskManagementData = new byte[10];
        onlinePinSupport = 0;
        ectsiFlag = 0;
        ectsiValue = 0;
        ecttlFlag = 0;
        ecttlValue = 0;
        contactlessTransLimitExists = 0;
        contactlessTransLimit = 0;
        termDoCvmLimitExists = 0;
        termDoCvmLimit = 0;
        contactlessOfflineLimitExists = 0;
        contactlessOfflineLimit = 0;
        termLeastTransLimit = 0;
    }

    /**
     * Stores each array reference as passed, without copying or checking its size. A caller who
     * later changes one of these arrays also changes this object, and arrays of other lengths are
     * only adjusted when the object is written.
     */
    public AppList(byte[] appName, byte[] aid, byte aidLength, byte selectionFlag, byte priority
            , byte targetPercent, byte maxTargetPercent, byte floorLimitCheck, byte randomTransSelection
            , byte velocityCheck, int floorLimit, int threshold, byte[] tacDenial, byte[] tacOnline
            , byte[] tacDefault, byte[] acquirerId, byte[] ddol, byte[] tdol, byte[] version
            , byte[] riskManagementData, byte onlinePinSupport, byte ectsiFlag, byte ectsiValue
            , byte ecttlFlag, int ecttlValue, byte contactlessTransLimitExists
            , int contactlessTransLimit, byte termDoCvmLimitExists, int termDoCvmLimit
            , byte contactlessOfflineLimitExists, int contactlessOfflineLimit, int termLeastTransLimit
            ) {

        this.appName = appName;
        this.aid = aid;
        this.aidLength = aidLength;
        this.selectionFlag = selectionFlag;
        this.priority = priority;
        this.targetPercent = targetPercent;
        this.maxTargetPercent = maxTargetPercent;
        this.floorLimitCheck = floorLimitCheck;
        this.randomTransSelection = randomTransSelection;
        this.velocityCheck = velocityCheck;
        this.floorLimit = floorLimit;
        this.threshold = threshold;
        this.tacDenial = tacDenial;
        this.tacOnline = tacOnline;
        this.tacDefault = tacDefault;
        this.acquirerId = acquirerId;
        this.ddol = ddol;
        this.tdol = tdol;
        this.version = version;
        this.riskManagementData = riskManagementData;
        this.onlinePinSupport = onlinePinSupport;
        this.ectsiFlag = ectsiFlag;
        this.ectsiValue = ectsiValue;
        this.ecttlFlag = ecttlFlag;
        this.ecttlValue = ecttlValue;
        this.contactlessTransLimitExists = contactlessTransLimitExists;
        this.contactlessTransLimit = contactlessTransLimit;
        this.termDoCvmLimitExists = termDoCvmLimitExists;
        this.termDoCvmLimit = termDoCvmLimit;
        this.contactlessOfflineLimitExists = contactlessOfflineLimitExists;
        this.contactlessOfflineLimit = contactlessOfflineLimit;
        this.termLeastTransLimit = termLeastTransLimit;
        
    }

    /**
     * 0 means the flattened form contains no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Every array is passed to ByteUtils.toHex, and each byte field is cast to int, which keeps
     * the sign: a byte of 0x80 prints as -128.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder().append("PosEmvAppList:").append("AppName= " +
                ByteUtils.toHex(appName) + ", ")
                .append("AID= " + ByteUtils.toHex(aid) + ", ")
                .append("AidLen= " + (int) aidLength + ", ")
                .append("SelFlag= " + (int) selectionFlag + ", ")
                .append("Priority= " + (int) priority + ", ")
                .append("TargetPer= " + (int) targetPercent + ", ")
                .append("MaxTargetPer= " + (int) maxTargetPercent + ", ")
                .append("FloorLimitCheck= " + (int) floorLimitCheck + ", ")
                .append("RandTransSel= " + (int) randomTransSelection + ", ")
                .append("VelocityCheck= " + (int) velocityCheck + ", ")
                .append("FloorLimit= " + floorLimit + ", ")
                .append("Threshold= " + threshold + ", ")
                .append("TACDenial= " + ByteUtils.toHex(tacDenial) + ", ")
                .append("TACOnline= " + ByteUtils.toHex(tacOnline) + ", ")
                .append("TACDefault= " + ByteUtils.toHex(tacDefault) + ", ")
                .append("AcquierId= " + ByteUtils.toHex(acquirerId) + ", ")
                .append("dDOL= " + ByteUtils.toHex(ddol) + ", ")
                .append("tDOL= " + ByteUtils.toHex(tdol) + ", ")
                .append("Version= " + ByteUtils.toHex(version) + ", ")
                .append("RiskManData= " + ByteUtils.toHex(riskManagementData) + ", ")
                .append("OnlinePinSpt= " + (int) onlinePinSupport + ", ")
                .append("ucECTSIFlg= " + (int) ectsiFlag + ", ")
                .append("ucECTSIVal= " + (int) ectsiValue + ", ")
                .append("ucECTTLFlg= " + (int) ecttlFlag + ", ")
                .append("ulECTTLVal= " + ecttlValue + ", ")
                .append("IfContactlessTransMoneyLimitExist= " + (int) contactlessTransLimitExists + ", ")
                .append("ContactlessTransMoneyLimit= " + contactlessTransLimit + ", ")
                .append("IfTermDoCvmMoneyLimitExist= " + (int) termDoCvmLimitExists + ", ")
                .append("TermDoCvmMoneyLimit= " + termDoCvmLimit + ", ")
                .append("IfContactlessOfflineTransMoneyLimitExist= " +
                        (int) contactlessOfflineLimitExists + ", ")
                .append("ContactlessOfflineTransMoneyLimit= " +
                        contactlessOfflineLimit + ", ")
                .append("TermLeastTransLimit= " + termLeastTransLimit);
        return sb.toString();
    }

    /**
     * Must stay in the same order as CREATOR. Arrays are written with a length prefix, so their
     * lengths are padded or cut to CREATOR's buffer sizes.
     */
    public void writeToParcel(Parcel parcel, int i) {
        // Arrays.copyOf throws NullPointerException for a null array, so every array field must be
        // non-null before writing. For example, a 40-byte appName is cut to its first 33 bytes,
        // and a 16-byte aid gains one trailing zero.
        parcel.writeByteArray(Arrays.copyOf(appName, 33));
        parcel.writeByteArray(Arrays.copyOf(aid, 17));
        // aidLength is written as set, not derived from aid.length.
        parcel.writeByte(aidLength);
        parcel.writeByte(selectionFlag);
        parcel.writeByte(priority);
        parcel.writeByte(targetPercent);
        parcel.writeByte(maxTargetPercent);
        parcel.writeByte(floorLimitCheck);
        parcel.writeByte(randomTransSelection);
        parcel.writeByte(velocityCheck);
        // The two ints sit between the byte group and the TAC arrays, as createFromParcel expects.
        parcel.writeInt(floorLimit);
        parcel.writeInt(threshold);
        parcel.writeByteArray(Arrays.copyOf(tacDenial, 6));
        parcel.writeByteArray(Arrays.copyOf(tacOnline, 6));
        parcel.writeByteArray(Arrays.copyOf(tacDefault, 6));
        parcel.writeByteArray(Arrays.copyOf(acquirerId, 6));
        // Sent at 256 bytes each, so DOL data beyond 256 bytes is dropped without notice.
        parcel.writeByteArray(Arrays.copyOf(ddol, 256));
        parcel.writeByteArray(Arrays.copyOf(tdol, 256));
        parcel.writeByteArray(Arrays.copyOf(version, 3));
        parcel.writeByteArray(Arrays.copyOf(riskManagementData, 10));
        parcel.writeByte(onlinePinSupport);
        parcel.writeByte(ectsiFlag);
        parcel.writeByte(ectsiValue);
        parcel.writeByte(ecttlFlag);
        parcel.writeInt(ecttlValue);
        parcel.writeByte(contactlessTransLimitExists);
        parcel.writeInt(contactlessTransLimit);
        parcel.writeByte(termDoCvmLimitExists);
        parcel.writeInt(termDoCvmLimit);
        parcel.writeByte(contactlessOfflineLimitExists);
        parcel.writeInt(contactlessOfflineLimit);
        // termLeastTransLimit is the final value createFromParcel reads.
        parcel.writeInt(termLeastTransLimit);

    }

}
