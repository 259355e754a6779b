/*
 * Receives Binder transactions for the EmvCore interface and turns each one into a call on an
 * abstract EmvCore method that a concrete subclass supplies. asInterface works on the client side:
 * it returns the object directly when it lives in the calling process, and otherwise wraps the
 * binder in a PosEmvCoreProxy. onTransact works on the service side: it maps each transaction code
 * 1 through 122 to one method. Each handler checks the interface token, reads the arguments in a
 * fixed order, makes the call, writes a no-exception header, and then writes the return value and
 * any out-parameters. This class holds no state of its own, so any state lives in the subclass.
 * Nullable Parcelable values cross the boundary behind a 0 or 1 presence int.
 */
package com.renletro.emvcore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import com.renletro.bytes.PosByteArray;

/**
 * Abstract because none of the EmvCore operations are implemented here. A subclass provides them
 * and is published as the Binder. This class only decodes incoming parcels, dispatches to those
 * methods and encodes the replies.
 */
public abstract class PosEmvCoreStub extends Binder implements EmvCore {

    /**
     * Every request must carry this exact string as its interface token, or enforceInterface
     * rejects it. queryLocalInterface uses the same string to find a same-process object, and
     * INTERFACE_TRANSACTION reports it to callers. If it differs from the value the client side
     * writes, every numbered call fails the token check.
     */
    private static final String DESCRIPTOR = "com.pos.sdk.emvcore.IPosEmvCore";

    /**
     * Returns null for a null binder, so a caller that failed to bind must check the result before
     * use. A same-process object is returned as is, so its methods run directly on the caller's
     * thread with no marshalling. A remote binder gets a proxy whose calls travel through the
     * codes handled in onTransact.
     */
    public static EmvCore asInterface(IBinder obj) {
        // Short-circuits here so queryLocalInterface is never invoked on a null reference.
        if (obj == null) {
            return null;
        }
        // Yields an object only for a binder living in this process that was attached under
        // DESCRIPTOR. For a binder from another process it yields null, and control falls through
        // to the proxy.
        IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
        // A local object attached under this descriptor that is not an EmvCore is not cast. It
        // gets wrapped in a proxy like a remote binder, so this path never throws
        // ClassCastException.
        if (iface != null && iface instanceof EmvCore) {
            return (EmvCore) iface;
        }
        // The proxy turns each EmvCore method call into a transact with the matching code below.
        // Its argument order must mirror the reads in onTransact.
        return new PosEmvCoreProxy(obj);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes are positional and number from 1 upward. The sending side must use the same number
        // for each method, so inserting or reordering a case shifts every later method onto the
        // wrong implementation.
        switch (code) {
            case 1:
                // Reads the token at the front of data and throws SecurityException if it is not
                // DESCRIPTOR. It must come before any argument read, because the arguments follow
                // the token in the parcel.
                data.enforceInterface(DESCRIPTOR);
                // The listener arrives as a binder reference and is turned into a listener object
                // by EmvCoreListenerStub.asInterface before setListener receives it. Codes 21 and
                // 22, by contrast, hand the raw IBinder to the implementation.
                setListener(EmvCoreListenerStub.asInterface(data.readStrongBinder()));
                // The caller reads this header before anything else in the reply. If setListener
                // throws, execution never reaches this line, and Binder sends the exception back
                // in place of the header.
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                removeListener(EmvCoreListenerStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 3:
            {
                data.enforceInterface(DESCRIPTOR);
                // Inbound nullable Parcelable scheme: the caller first writes an int flag. A flag
                // of 0 means nothing follows, so addCapk receives null. Any other value means the
                // object's fields follow and Capk.CREATOR rebuilds them from the current read
                // position.
                Capk _arg0 = null;
                if (data.readInt() != 0) {
                    _arg0 = (Capk) Capk.CREATOR.createFromParcel(data);
                }
                // The int result goes out only after writeNoException, matching the order in which
                // the caller reads header then value.
                int _result = addCapk(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 4:
            {
                data.enforceInterface(DESCRIPTOR);
                // Same presence-flag decoding as the case above, this time into a RevocList.
                // Because setOnlineCallback returns nothing, the reply carries only the header.
                RevocList _arg0 = null;
                if (data.readInt() != 0) {
                    _arg0 = (RevocList) RevocList.CREATOR.createFromParcel(data);
                }
                setOnlineCallback(_arg0);
                reply.writeNoException();
                return true;
            }
            case 5:
            {
                data.enforceInterface(DESCRIPTOR);
                // createByteArray reads a length and then that many bytes. A length of -1 produces
                // null rather than an empty array, so setConfig can receive null.
                byte[] _arg0 = data.createByteArray();
                setConfig(_arg0);
                reply.writeNoException();
                return true;
            }
            case 6:
            {
                data.enforceInterface(DESCRIPTOR);
                AppList _arg0 = null;
                if (data.readInt() != 0) {
                    _arg0 = (AppList) AppList.CREATOR.createFromParcel(data);
                }
                // Same inbound flag scheme with AppList. The int returned by addAppEntry follows
                // the header in the reply.
                int _result = addAppEntry(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 7:
            {
                data.enforceInterface(DESCRIPTOR);
                // Getter cases like this read nothing after the token. The reply is just the
                // header followed by one int. Many cases below share this shape and differ only in
                // which method they call.
                int _result = getSelectedIndex();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 8:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getReturnCode();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 9:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getMaxRetry();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 10:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getDataLength();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 11:
            {
                data.enforceInterface(DESCRIPTOR);
                // A single int argument is read straight from the parcel. It has no presence flag
                // and cannot be null.
                int _arg0 = data.readInt();
                int _result = selectApp(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            // Void methods with no arguments still need the token check and the header. Without
            // the header the caller's exception check would misread the empty reply.
            case 12:
                data.enforceInterface(DESCRIPTOR);
                reset();
                reply.writeNoException();
                return true;
            case 13:
                data.enforceInterface(DESCRIPTOR);
                abort();
                reply.writeNoException();
                return true;
            case 14:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getTimeoutValue();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 15:
            {
                data.enforceInterface(DESCRIPTOR);
                // readByte consumes a full 4-byte int slot in the parcel, not one byte. The byte
                // must be read before the array because that is the order the caller wrote them.
                byte _arg0 = data.readByte();
                byte[] _arg1 = data.createByteArray();
                setKeyData(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case 16:
            {
                data.enforceInterface(DESCRIPTOR);
                byte _arg0 = data.readByte();
                // Same byte-then-array layout as code 15, dispatched to setCardKey.
                byte[] _arg1 = data.createByteArray();
                setCardKey(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case 17:
            {
                data.enforceInterface(DESCRIPTOR);
                // A lone byte array argument. A null array sent by the caller arrives as null,
                // since createByteArray returns null for a -1 length.
                byte[] _arg0 = data.createByteArray();
                setKeyValue(_arg0);
                reply.writeNoException();
                return true;
            }
            case 18:
            {
                data.enforceInterface(DESCRIPTOR);
                // Both arguments are ints, so a sender that writes them in the opposite order is
                // not detected. The two values simply swap meaning inside selectAppWithFlag.
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                int _result = selectAppWithFlag(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 19:
                data.enforceInterface(DESCRIPTOR);
                // powerOff takes no arguments and returns nothing. The reply carries only the
                // header.
                powerOff();
                reply.writeNoException();
                return true;
            case 20:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getPowerState();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 21:
                data.enforceInterface(DESCRIPTOR);
                // The binder is passed through without conversion. It is null if the caller wrote
                // a null binder.
                registerListener(data.readStrongBinder());
                reply.writeNoException();
                return true;
            case 22:
                data.enforceInterface(DESCRIPTOR);
                unregisterListener(data.readStrongBinder());
                reply.writeNoException();
                return true;
            case 23:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getLoopCount();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 24:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // writeString accepts null, and the caller reads it back as null. The int argument
                // is the only input.
                String _result = getMessage(_arg0);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case 25:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getLinkState();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 26:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getBatteryLevel();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 27:
            {
                data.enforceInterface(DESCRIPTOR);
                // Same string return path as above, with no arguments read.
                String _result = getLastError();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case 28:
            {
                data.enforceInterface(DESCRIPTOR);
                // Only a length comes in here; the caller's array contents are not sent. The
                // buffer is for output only, filled by verifyData and shipped back afterward.
                int _arg0_length = data.readInt();
                // A negative length means no output buffer is supplied
                byte[] _arg0 = null;
                if (_arg0_length >= 0) {
                    // The new array starts as all zeros. For example, a request carrying 16 gives
                    // verifyData a zeroed byte[16]; whatever it writes into those 16 bytes is what
                    // the caller receives.
                    _arg0 = new byte[_arg0_length];
                }
                // verifyData may get null when the length was negative, and must handle that case.
                int _result = verifyData(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                // The buffer goes out after the int result, so the reader takes the int first and
                // then the array. A null buffer is written as length -1.
                reply.writeByteArray(_arg0);
                return true;
            }
            case 29:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getSlotCount();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 30:
            {
                data.enforceInterface(DESCRIPTOR);
                // Byte array results use writeByteArray, which writes -1 for null and 0 for an
                // empty array. This lets the caller tell the two apart.
                byte[] _result = getPinBlock();
                reply.writeNoException();
                reply.writeByteArray(_result);
                return true;
            }
            case 31:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getPinState();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 32:
            {
                data.enforceInterface(DESCRIPTOR);
                byte[] _result = getEncryptedPin();
                reply.writeNoException();
                reply.writeByteArray(_result);
                return true;
            }
            case 33:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getKeyState();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 34:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getSessionId();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 35:
            {
                data.enforceInterface(DESCRIPTOR);
                // Outbound nullable Parcelable scheme, the mirror of the inbound one. A null
                // result becomes a lone 0. A non-null result becomes 1 followed by the object's
                // own fields.
                DeviceInfo _result = getTerminalConfig();
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    // PARCELABLE_WRITE_RETURN_VALUE tells the object it is being written as a
                    // method result. An object that holds resources may release them once written.
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case 36:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getTransactionCount();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 37:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getVerifyResult();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 38:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getWaitTime();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 39:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getEntryMode();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 40:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getOutputLength();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 41:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getFinalResult();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 42:
            {
                data.enforceInterface(DESCRIPTOR);
                String _result = getAppLabel();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case 43:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getAppCount();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 44:
            {
                data.enforceInterface(DESCRIPTOR);
                // writeTypedArray first writes the array length, or -1 for a null array. It then
                // writes, for each element, a presence flag and, when present, the element's
                // fields. The length comes before any per-item flag, unlike the single-object
                // results above.
                AppList[] _result = getAppList();
                reply.writeNoException();
                reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }
            case 45:
            {
                data.enforceInterface(DESCRIPTOR);
                // Same nullable byte array result path as the other byte[] getters.
                byte[] _result = getTlvData();
                reply.writeNoException();
                reply.writeByteArray(_result);
                return true;
            }
            case 46:
            {
                data.enforceInterface(DESCRIPTOR);
                String _result = getSerialNumber();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case 47:
            {
                data.enforceInterface(DESCRIPTOR);
                String _result = getFirmwareVersion();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case 48:
            {
                data.enforceInterface(DESCRIPTOR);
                byte[] _result = getCardData();
                reply.writeNoException();
                reply.writeByteArray(_result);
                return true;
            }
            case 49:
            {
                data.enforceInterface(DESCRIPTOR);
                byte[] _result = getKernelData();
                reply.writeNoException();
                reply.writeByteArray(_result);
                return true;
            }
            case 50:
            {
                data.enforceInterface(DESCRIPTOR);
                byte[] _result = getPanData();
                reply.writeNoException();
                reply.writeByteArray(_result);
                return true;
            }
            case 51:
            {
                data.enforceInterface(DESCRIPTOR);
                byte[] _result = getTrackData();
                reply.writeNoException();
                reply.writeByteArray(_result);
                return true;
            }
            case 52:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getCardState();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 53:
            {
                data.enforceInterface(DESCRIPTOR);
                String _result = getCardNumber();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case 54:
            {
                data.enforceInterface(DESCRIPTOR);
                // Same flag-then-body result encoding as code 35, here for PosTermInfo.
                PosTermInfo _result = getTransactionInfo();
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case 55:
            {
                data.enforceInterface(DESCRIPTOR);
                // Again the flag-then-body encoding, here carrying an EmvParam result.
                EmvParam _result = getRevocationInfo();
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case 56:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getErrorCode();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 57:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getResultCode();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 58:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getStatusFlags();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 59:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // The int argument selects which value getTagValue returns. The result may be null
                // and is then sent as a -1 length.
                byte[] _result = getTagValue(_arg0);
                reply.writeNoException();
                reply.writeByteArray(_result);
                return true;
            }
            case 60:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getTransactionStatus();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 61:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getCurrencyCode();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 62:
            {
                data.enforceInterface(DESCRIPTOR);
                // readString returns null when the caller wrote null. The two strings must be read
                // in the order they were written.
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                int _result = setTerminalParam(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 63:
            {
                data.enforceInterface(DESCRIPTOR);
                // Eight arguments arrive interleaved as int, byte array, byte array, int, byte
                // array, int, byte array, int. The sender must write exactly this sequence. Any
                // mismatch makes each later read consume the wrong field, for example treating an
                // array length as an int argument.
                int _arg0 = data.readInt();
                byte[] _arg1 = data.createByteArray();
                byte[] _arg2 = data.createByteArray();
                int _arg3 = data.readInt();
                byte[] _arg4 = data.createByteArray();
                int _arg5 = data.readInt();
                byte[] _arg6 = data.createByteArray();
                int _arg7 = data.readInt();
                // The arguments are passed in read order, so the position of each value in the
                // parcel fixes its parameter in startTransaction.
                int _result = startTransaction(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 64:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getAmount();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 65:
            {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                // A single string in and an int status out. A null string sent by the caller
                // reaches setMerchantId as null.
                int _result = setMerchantId(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 66:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getCountryCode();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 67:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                String _result = getFieldName(_arg0);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case 68:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getTransactionDate();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 69:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                byte[] _result = getAuthData(_arg0);
                reply.writeNoException();
                reply.writeByteArray(_result);
                return true;
            }
            case 70:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // setTimeout returns nothing, so only the header follows. The int is passed as
                // read, with no range check here.
                setTimeout(_arg0);
                reply.writeNoException();
                return true;
            }
            case 71:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getTransactionTime();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 72:
                data.enforceInterface(DESCRIPTOR);
                resetCard();
                reply.writeNoException();
                return true;
            case 73:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                // Two ints in the order written, then the int result from setParam.
                int _result = setParam(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 74:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                int _arg2 = data.readInt();
                // Three ints read in sequence; their order in the parcel fixes which parameter
                // each one becomes.
                int _result = setTransactionParams(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 75:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = getTagLength(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 76:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = getTagOffset(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 77:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // powerOn takes one int and returns nothing, so the reply holds only the header.
                powerOn(_arg0);
                reply.writeNoException();
                return true;
            }
            case 78:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = getIndex(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 79:
            {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                int _result = checkParam(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 80:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = getChannel(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 81:
            {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                int _result = verifyString(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 82:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                setBrightness(_arg0);
                reply.writeNoException();
                return true;
            }
            case 83:
            {
                data.enforceInterface(DESCRIPTOR);
                // Inbound counterpart of code 35's encoding. Flag 0 hands setTerminalConfig null;
                // any other flag rebuilds a DeviceInfo from the parcel.
                DeviceInfo _arg0 = null;
                if (data.readInt() != 0) {
                    _arg0 = (DeviceInfo) DeviceInfo.CREATOR.createFromParcel(data);
                }
                setTerminalConfig(_arg0);
                reply.writeNoException();
                return true;
            }
            case 84:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                setVolume(_arg0);
                reply.writeNoException();
                return true;
            }
            case 85:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                setSlot(_arg0);
                reply.writeNoException();
                return true;
            }
            case 86:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = getFlagsAt(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 87:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = getPinResult(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 88:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                setPinLength(_arg0);
                reply.writeNoException();
                return true;
            }
            case 89:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = getKeyCode(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 90:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = getSessionStatus(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 91:
            {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                int _result = getStringLength(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 92:
            {
                data.enforceInterface(DESCRIPTOR);
                // setPublicKey gets the bytes as decoded by createByteArray, including null for a
                // -1 length.
                byte[] _arg0 = data.createByteArray();
                setPublicKey(_arg0);
                reply.writeNoException();
                return true;
            }
            case 93:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                setTerminalMode(_arg0);
                reply.writeNoException();
                return true;
            }
            case 94:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                setTransactionLimit(_arg0);
                reply.writeNoException();
                return true;
            }
            case 95:
            {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                setAccountInfo(_arg0);
                reply.writeNoException();
                return true;
            }
            case 96:
            {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                // The string is passed to setPassword exactly as read, null included.
                setPassword(_arg0);
                reply.writeNoException();
                return true;
            }
            case 97:
            {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                int _result = getPasswordLength(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 98:
            {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                int _result = getHashIndex(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 99:
            {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                int _result = isValidString(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 100:
            {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                int _result = getKeyLength(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 101:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = getVerifyStatus(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 102:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                setWaitTime(_arg0);
                reply.writeNoException();
                return true;
            }
            case 103:
            {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                int _result = getKeyIndex(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 104:
            {
                data.enforceInterface(DESCRIPTOR);
                // Same inbound flag scheme, building a PosTermInfo for setTransactionCallback.
                PosTermInfo _arg0 = null;
                if (data.readInt() != 0) {
                    _arg0 = (PosTermInfo) PosTermInfo.CREATOR.createFromParcel(data);
                }
                setTransactionCallback(_arg0);
                reply.writeNoException();
                return true;
            }
            case 105:
            {
                data.enforceInterface(DESCRIPTOR);
                // Same inbound flag scheme, building an EmvParam that addRevocationEntry receives,
                // possibly as null.
                EmvParam _arg0 = null;
                if (data.readInt() != 0) {
                    _arg0 = (EmvParam) EmvParam.CREATOR.createFromParcel(data);
                }
                int _result = addRevocationEntry(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 106:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = getEntryStatus(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 107:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = getOutputStatus(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 108:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // setFinalResultCode is void, so the caller gets only the header back.
                setFinalResultCode(_arg0);
                reply.writeNoException();
                return true;
            }
            case 109:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getOnlineResult();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 110:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getOfflineResult();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 111:
            {
                data.enforceInterface(DESCRIPTOR);
                // The two inputs are read in order: the byte array first, then the int.
                byte[] _arg0 = data.createByteArray();
                int _arg1 = data.readInt();
                // Out-parameters: the caller sends nothing for these two. Empty holders are
                // created here and handed to processCard to fill, and their contents travel back
                // in the reply.
                PosByteArray _arg2 = new PosByteArray();
                PosByteArray _arg3 = new PosByteArray();
                int _result = processCard(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                // Reply order is header, int result, then the first holder, then the second. The
                // caller must read them in exactly this sequence.
                reply.writeInt(_result);
                // Each holder goes out behind a presence flag and then its fields, the same layout
                // as a nullable Parcelable result.
                if (_arg2 != null) {
                    reply.writeInt(1);
                    _arg2.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                if (_arg3 != null) {
                    reply.writeInt(1);
                    _arg3.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case 112:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getErrorDetail();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 113:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getRetryCount();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 114:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // The int selects which label is returned. The string may be null and is sent as
                // null.
                String _result = getAppLabelAt(_arg0);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case 115:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getPinTryCount();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 116:
            {
                data.enforceInterface(DESCRIPTOR);
                // Plain int getter, same shape as the other no-argument getters.
                int _result = getLastSw();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 117:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getLastResponse();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 118:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getFlags();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 119:
            {
                data.enforceInterface(DESCRIPTOR);
                int _result = getMode();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 120:
            {
                data.enforceInterface(DESCRIPTOR);
                // A long result is written with writeLong and takes 8 bytes. The caller must read
                // it with readLong; readInt would take only half and misalign any later reads.
                long _result = getTimestamp();
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            }
            case 121:
            {
                data.enforceInterface(DESCRIPTOR);
                byte[] _arg0 = data.createByteArray();
                // The reverse direction of code 69: a byte array goes in, and nothing but the
                // header comes back.
                setAuthData(_arg0);
                reply.writeNoException();
                return true;
            }
            case 122:
            {
                data.enforceInterface(DESCRIPTOR);
                // Nullable byte array result, written with the same -1 convention as the other
                // byte array getters.
                byte[] _result = getRandomNumber();
                reply.writeNoException();
                reply.writeByteArray(_result);
                return true;
            }
            // A platform-defined code used to ask a binder for its descriptor. Such a request
            // carries no interface token, so it is answered without enforceInterface and without a
            // no-exception header.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            // Codes not listed above go to Binder.onTransact. It handles the platform's own codes
            // and returns false for unknown ones, which the caller sees as a failed transact.
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
