/*
 * Each EmvCore method obtains a request parcel and a reply parcel and writes the interface token
 * and then its arguments in a fixed order. It calls transact on the remote binder with its own
 * code from 1 to 122 and lets readException rethrow any failure the service reported. It reads the
 * result, and both parcels are recycled in finally. Parcelable arguments are preceded by an int, 1
 * when present and 0 for null, and single Parcelable results are read only when the reply's
 * leading int is non-zero. The proxy keeps no state besides the binder, so any required order
 * between calls is left to the service.
 */
package com.renletro.emvcore;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import com.renletro.bytes.PosByteArray;

/**
 * Client side of the EMV core service: writes each call with the transaction code and parcel
 * layout that PosEmvCoreStub reads, and reads its reply in the order the stub writes it.
 */
class PosEmvCoreProxy implements EmvCore {

    /**
     * Written ahead of every request, so the receiving side can check which interface the call is
     * meant for.
     */
    private static final String DESCRIPTOR = "com.pos.sdk.emvcore.IPosEmvCore";

    /**
     * Every call uses transact with flags 0, which is a blocking call: each method returns only
     * after the service has replied.
     */
    private IBinder remote;

    PosEmvCoreProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void setListener(EmvCoreListener listener) throws RemoteException {
        // Both parcels come from the platform pool and go back through recycle in finally, even
        // when transact or readException throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // A null listener sends a null binder; otherwise only the listener's binder crosses
            // the process boundary, not the listener object.
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            // Code 1. Each code must match the one the stub dispatches on, and renumbering only
            // one side routes calls to the wrong method.
            remote.transact(1, _data, _reply, 0);
            // Rethrows an exception the service wrote into the reply, so a service-side failure
            // surfaces here instead of as a silent return.
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 2 sends the same binder that setListener sent for this listener; null again goes as a
     * null binder, and nothing but status comes back.
     */
    @Override
    public void removeListener(EmvCoreListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            remote.transact(2, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 3 sends a CA public key entry and returns the service's int status.
     */
    @Override
    public int addCapk(Capk key) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Flag 1 precedes the key's own fields, and 0 alone stands for null, so the receiver
            // reads this int before anything else.
            if (key != null) {
                _data.writeInt(1);
                key.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            remote.transact(3, _data, _reply, 0);
            _reply.readException();
            // The status int follows the exception header and is read only after readException
            // returned normally.
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 4 sends revocList as a flagged Parcelable, 1 and then its fields or 0 for null, and
     * reads no value back.
     */
    @Override
    public void setOnlineCallback(RevocList revocList) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (revocList != null) {
                _data.writeInt(1);
                revocList.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            remote.transact(4, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 5 writes the raw array; writeByteArray sends length -1 for null, so a null config
     * arrives as null rather than as an empty array.
     */
    @Override
    public void setConfig(byte[] data) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeByteArray(data);
            remote.transact(5, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 6 sends entry as a flagged Parcelable, like addCapk, and returns the service's int
     * status for it.
     */
    @Override
    public int addAppEntry(AppList entry) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (entry != null) {
                _data.writeInt(1);
                entry.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            remote.transact(6, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 7 sends only the token; if the service failed, readException throws before the int is
     * read, so no leftover value is returned.
     */
    @Override
    public int getSelectedIndex() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(7, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 8 sends the token only and returns the reply int as the service wrote it.
     */
    @Override
    public int getReturnCode() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(8, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 9 sends the token only; one int comes back after the exception header.
     */
    @Override
    public int getMaxRetry() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(9, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 10 sends the token only and returns the single reply int.
     */
    @Override
    public int getDataLength() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(10, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 11 sends index as one int with no range check here, so any value reaches the service,
     * which decides the returned status.
     */
    @Override
    public int selectApp(int index) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(index);
            remote.transact(11, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 12 sends the token only; only the exception status is read, so success is signalled by
     * returning normally.
     */
    @Override
    public void reset() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(12, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 13; with flags 0 this waits for the service's reply like every other call, so abort
     * returns only once the service has handled it.
     */
    @Override
    public void abort() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(13, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 14 returns one int; setTimeout under code 70 is the call that sends a timeout.
     */
    @Override
    public int getTimeoutValue() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(14, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 15 writes keyIndex as a byte, which Parcel stores in a four-byte slot, then keyData;
     * the receiver must read them in that order.
     */
    @Override
    public void setKeyData(byte keyIndex, byte[] keyData) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeByte(keyIndex);
            _data.writeByteArray(keyData);
            remote.transact(15, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 16 uses the same byte-then-array layout as setKeyData, with index first and data
     * second.
     */
    @Override
    public void setCardKey(byte index, byte[] data) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeByte(index);
            _data.writeByteArray(data);
            remote.transact(16, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 17 writes keyData alone; a null array travels as length -1.
     */
    @Override
    public void setKeyValue(byte[] keyData) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeByteArray(keyData);
            remote.transact(17, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 18 sends index and then flag as two ints; swapping them changes which value the service
     * reads as which.
     */
    @Override
    public int selectAppWithFlag(int index, int flag) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(index);
            _data.writeInt(flag);
            remote.transact(18, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 19 sends the token only and expects nothing back but status.
     */
    @Override
    public void powerOff() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(19, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 20 returns one int, read after the exception header.
     */
    @Override
    public int getPowerState() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(20, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 21 sends the caller's binder as is, whereas setListener takes a listener and sends its
     * asBinder; null goes as a null binder.
     */
    @Override
    public void registerListener(IBinder binder) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeStrongBinder(binder);
            remote.transact(21, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 22 uses the same single-binder layout as registerListener.
     */
    @Override
    public void unregisterListener(IBinder binder) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeStrongBinder(binder);
            remote.transact(22, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 23 sends the token only and returns one int.
     */
    @Override
    public int getLoopCount() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(23, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 24 sends index as one int and returns one string; readString yields null when the
     * service wrote null.
     */
    @Override
    public String getMessage(int index) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(index);
            remote.transact(24, _data, _reply, 0);
            _reply.readException();
            String result = _reply.readString();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 25 sends the token only and returns one int.
     */
    @Override
    public int getLinkState() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(25, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 26 sends the token only and returns one int.
     */
    @Override
    public int getBatteryLevel() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(26, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 27 returns one string, which may be null when the service wrote null.
     */
    @Override
    public String getLastError() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(27, _data, _reply, 0);
            _reply.readException();
            String result = _reply.readString();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 28 sends only data's length, -1 for null, not its contents; the reply brings the int
     * result and then, for a non-null array, the bytes to copy into data.
     */
    @Override
    public int verifyData(byte[] data) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(data == null ? -1 : data.length);
            remote.transact(28, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            if (data != null) {
                // readByteArray fills the caller's array in place, so the service must write back
                // exactly data.length bytes, or Parcel throws.
                _reply.readByteArray(data);
            }
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 29 sends the token only and returns one int.
     */
    @Override
    public int getSlotCount() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(29, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 30; createByteArray allocates a fresh array sized from the reply, or returns null when
     * the service sent null.
     */
    @Override
    public byte[] getPinBlock() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(30, _data, _reply, 0);
            _reply.readException();
            byte[] result = _reply.createByteArray();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 31 sends the token only and returns one int.
     */
    @Override
    public int getPinState() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(31, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 32 returns a freshly allocated byte array, or null when the service sent null.
     */
    @Override
    public byte[] getEncryptedPin() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(32, _data, _reply, 0);
            _reply.readException();
            byte[] result = _reply.createByteArray();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 33 sends the token only and returns one int.
     */
    @Override
    public int getKeyState() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(33, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 34 sends the token only and returns one int.
     */
    @Override
    public int getSessionId() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(34, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 35 reads back the configuration block that setTerminalConfig sends under code 83, using
     * the same flag-then-bytes layout.
     */
    @Override
    public DeviceInfo getTerminalConfig() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(35, _data, _reply, 0);
            _reply.readException();
            DeviceInfo result = null;
            // A zero flag means the service returned null, so null comes back without reading
            // further; otherwise the DeviceInfo bytes follow.
            if (_reply.readInt() != 0) {
                // The cast is needed because DeviceInfo.CREATOR is declared with the raw
                // Parcelable.Creator type.
                result = (DeviceInfo) DeviceInfo.CREATOR.createFromParcel(_reply);
            }
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 36 sends the token only and returns one int.
     */
    @Override
    public int getTransactionCount() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(36, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 37 sends the token only and returns one int.
     */
    @Override
    public int getVerifyResult() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(37, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 38 returns one int; setWaitTime under code 102 is the matching call that sends a value.
     */
    @Override
    public int getWaitTime() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(38, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 39 sends the token only and returns one int.
     */
    @Override
    public int getEntryMode() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(39, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 40 sends the token only and returns one int.
     */
    @Override
    public int getOutputLength() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(40, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 41 returns one int; setFinalResultCode under code 108 is the call that sends one.
     */
    @Override
    public int getFinalResult() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(41, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 42 returns one string, null if the service wrote null.
     */
    @Override
    public String getAppLabel() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(42, _data, _reply, 0);
            _reply.readException();
            String result = _reply.readString();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 43 sends the token only and returns one int.
     */
    @Override
    public int getAppCount() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(43, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 44 reads a typed array, a count and then a flagged entry per element, so any slot can
     * be null and a count of -1 gives a null array.
     */
    @Override
    public AppList[] getAppList() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(44, _data, _reply, 0);
            _reply.readException();
            AppList[] result = (AppList[]) _reply.createTypedArray(AppList.CREATOR);
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 45 returns a fresh byte array, or null when the service sent null.
     */
    @Override
    public byte[] getTlvData() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(45, _data, _reply, 0);
            _reply.readException();
            byte[] result = _reply.createByteArray();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 46 returns one string, null if the service wrote null.
     */
    @Override
    public String getSerialNumber() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(46, _data, _reply, 0);
            _reply.readException();
            String result = _reply.readString();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 47 returns one string, null if the service wrote null.
     */
    @Override
    public String getFirmwareVersion() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(47, _data, _reply, 0);
            _reply.readException();
            String result = _reply.readString();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 48 returns a fresh byte array, or null.
     */
    @Override
    public byte[] getCardData() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(48, _data, _reply, 0);
            _reply.readException();
            byte[] result = _reply.createByteArray();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 49 returns a fresh byte array, or null.
     */
    @Override
    public byte[] getKernelData() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(49, _data, _reply, 0);
            _reply.readException();
            byte[] result = _reply.createByteArray();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 50 returns a fresh byte array, or null.
     */
    @Override
    public byte[] getPanData() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(50, _data, _reply, 0);
            _reply.readException();
            byte[] result = _reply.createByteArray();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 51 returns a fresh byte array, or null.
     */
    @Override
    public byte[] getTrackData() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(51, _data, _reply, 0);
            _reply.readException();
            byte[] result = _reply.createByteArray();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 52 sends the token only and returns one int.
     */
    @Override
    public int getCardState() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(52, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 53 returns the card number as one string; compare TrackUtil, which derives one locally
     * from track 2 bytes.
     */
    @Override
    public String getCardNumber() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(53, _data, _reply, 0);
            _reply.readException();
            String result = _reply.readString();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 54 reads a flagged PosTermInfo, null when the flag is zero; setTransactionCallback
     * under code 104 sends the same type.
     */
    @Override
    public PosTermInfo getTransactionInfo() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(54, _data, _reply, 0);
            _reply.readException();
            PosTermInfo result = null;
            if (_reply.readInt() != 0) {
                result = (PosTermInfo) PosTermInfo.CREATOR.createFromParcel(_reply);
            }
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 55 reads a flagged EmvParam, null when the flag is zero; addRevocationEntry under code
     * 105 sends the same type.
     */
    @Override
    public EmvParam getRevocationInfo() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(55, _data, _reply, 0);
            _reply.readException();
            EmvParam result = null;
            if (_reply.readInt() != 0) {
                result = (EmvParam) EmvParam.CREATOR.createFromParcel(_reply);
            }
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 56 sends the token only and returns one int.
     */
    @Override
    public int getErrorCode() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(56, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 57 sends the token only and returns one int.
     */
    @Override
    public int getResultCode() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(57, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 58 sends the token only and returns one int.
     */
    @Override
    public int getStatusFlags() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(58, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 59 sends tagId as one int and returns a fresh byte array, or null when the service sent
     * null.
     */
    @Override
    public byte[] getTagValue(int tagId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(tagId);
            remote.transact(59, _data, _reply, 0);
            _reply.readException();
            byte[] result = _reply.createByteArray();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 60 sends the token only and returns one int.
     */
    @Override
    public int getTransactionStatus() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(60, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 61 sends the token only and returns one int.
     */
    @Override
    public int getCurrencyCode() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(61, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 62 sends tag and then value as two strings, either possibly null, and returns the
     * service's int status.
     */
    @Override
    public int setTerminalParam(String tag, String value) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(tag);
            _data.writeString(value);
            remote.transact(62, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 63 has the widest request: eight arguments written in declared order, ints and arrays
     * interleaved, which the receiver must read in the same order.
     */
    @Override
    public int startTransaction(int opType, byte[] amount, byte[] extra, int flag, byte[] cashback, int timeout, byte[] opDate, int opTime) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(opType);
            // Each array carries its own length prefix, -1 for null, so amount, extra, cashback
            // and opDate may each be null independently.
            _data.writeByteArray(amount);
            _data.writeByteArray(extra);
            _data.writeInt(flag);
            _data.writeByteArray(cashback);
            _data.writeInt(timeout);
            _data.writeByteArray(opDate);
            _data.writeInt(opTime);
            remote.transact(63, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 64 sends the token only and returns one int.
     */
    @Override
    public int getAmount() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(64, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 65 sends merchantId as one string and returns an int status; ReaderCommands keeps its
     * own merchant id, which this call does not change.
     */
    @Override
    public int setMerchantId(String merchantId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(merchantId);
            remote.transact(65, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 66 sends the token only and returns one int.
     */
    @Override
    public int getCountryCode() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(66, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 67 sends index as one int and returns one string.
     */
    @Override
    public String getFieldName(int index) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(index);
            remote.transact(67, _data, _reply, 0);
            _reply.readException();
            String result = _reply.readString();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 68 sends the token only and returns one int.
     */
    @Override
    public int getTransactionDate() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(68, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 69 sends type as one int and returns a byte array; setAuthData under code 121 sends an
     * array the other way.
     */
    @Override
    public byte[] getAuthData(int type) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(type);
            remote.transact(69, _data, _reply, 0);
            _reply.readException();
            byte[] result = _reply.createByteArray();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 70 sends timeout as one int and reads only status; getTimeoutValue under code 14 reads
     * an int back.
     */
    @Override
    public void setTimeout(int timeout) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(timeout);
            remote.transact(70, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 71 sends the token only and returns one int.
     */
    @Override
    public int getTransactionTime() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(71, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 72 sends the token only and expects nothing back but status.
     */
    @Override
    public void resetCard() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(72, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 73 sends mode and then timeout as two ints and returns one int.
     */
    @Override
    public int setParam(int mode, int timeout) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(mode);
            _data.writeInt(timeout);
            remote.transact(73, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 74 sends opType, cardType and timeout as three ints in that order and returns one int.
     */
    @Override
    public int setTransactionParams(int opType, int cardType, int timeout) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(opType);
            _data.writeInt(cardType);
            _data.writeInt(timeout);
            remote.transact(74, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 75 sends tagId as one int and returns one int.
     */
    @Override
    public int getTagLength(int tagId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(tagId);
            remote.transact(75, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 76 sends tagId as one int and returns one int.
     */
    @Override
    public int getTagOffset(int tagId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(tagId);
            remote.transact(76, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 77 sends mode as one int; only status comes back.
     */
    @Override
    public void powerOn(int mode) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(mode);
            remote.transact(77, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 78 sends offset as one int and returns one int.
     */
    @Override
    public int getIndex(int offset) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(offset);
            remote.transact(78, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 79 sends paramName as one string and returns one int.
     */
    @Override
    public int checkParam(String paramName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(paramName);
            remote.transact(79, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 80 sends index as one int and returns one int.
     */
    @Override
    public int getChannel(int index) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(index);
            remote.transact(80, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 81 sends one string and returns the service's int result.
     */
    @Override
    public int verifyString(String bankName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(bankName);
            remote.transact(81, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 82 sends brightness as one int with no range check here; only status comes back.
     */
    @Override
    public void setBrightness(int brightness) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(brightness);
            remote.transact(82, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 83 sends a flagged DeviceInfo, 1 and its byte array or 0 for null, the layout
     * getTerminalConfig reads under code 35.
     */
    @Override
    public void setTerminalConfig(DeviceInfo deviceInfo) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (deviceInfo != null) {
                _data.writeInt(1);
                deviceInfo.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            remote.transact(83, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 84 sends volume as one int with no range check here; only status comes back.
     */
    @Override
    public void setVolume(int volume) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(volume);
            remote.transact(84, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 85 sends slot as one int; only status comes back.
     */
    @Override
    public void setSlot(int slot) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(slot);
            remote.transact(85, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 86 sends index as one int and returns one int.
     */
    @Override
    public int getFlagsAt(int index) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(index);
            remote.transact(86, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 87 sends index as one int and returns one int.
     */
    @Override
    public int getPinResult(int index) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(index);
            remote.transact(87, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 88 sends length as one int; only status comes back.
     */
    @Override
    public void setPinLength(int length) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(length);
            remote.transact(88, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 89 sends index as one int and returns one int.
     */
    @Override
    public int getKeyCode(int index) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(index);
            remote.transact(89, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 90 sends index as one int and returns one int.
     */
    @Override
    public int getSessionStatus(int index) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(index);
            remote.transact(90, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 91 sends str as one string and returns the int the service computes, not str.length()
     * here.
     */
    @Override
    public int getStringLength(String str) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(str);
            remote.transact(91, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 92 sends key as one byte array, null as length -1; only status comes back.
     */
    @Override
    public void setPublicKey(byte[] key) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeByteArray(key);
            remote.transact(92, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 93 sends mode as one int; only status comes back.
     */
    @Override
    public void setTerminalMode(int mode) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(mode);
            remote.transact(93, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 94 sends limit as one int; only status comes back.
     */
    @Override
    public void setTransactionLimit(int limit) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(limit);
            remote.transact(94, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 95 sends accountInfo as one string; only status comes back.
     */
    @Override
    public void setAccountInfo(String accountInfo) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(accountInfo);
            remote.transact(95, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 96 sends password as one string; only status comes back.
     */
    @Override
    public void setPassword(String password) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(password);
            remote.transact(96, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 97 sends one string and returns the int the service computes for it.
     */
    @Override
    public int getPasswordLength(String password) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(password);
            remote.transact(97, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 98 sends formatId as one string and returns one int.
     */
    @Override
    public int getHashIndex(String formatId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(formatId);
            remote.transact(98, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 99 returns an int, not a boolean, so its meaning depends on the service's codes.
     */
    @Override
    public int isValidString(String str) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(str);
            remote.transact(99, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 100 sends keyName as one string and returns one int.
     */
    @Override
    public int getKeyLength(String keyName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(keyName);
            remote.transact(100, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 101 sends index as one int and returns one int.
     */
    @Override
    public int getVerifyStatus(int index) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(index);
            remote.transact(101, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 102 sends time as one int; getWaitTime under code 38 reads an int back.
     */
    @Override
    public void setWaitTime(int time) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(time);
            remote.transact(102, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 103 sends keyName as one string and returns one int.
     */
    @Override
    public int getKeyIndex(String keyName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(keyName);
            remote.transact(103, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 104 sends termInfo as a flagged PosTermInfo, 0 for null, the type getTransactionInfo
     * reads under code 54; nothing comes back but status.
     */
    @Override
    public void setTransactionCallback(PosTermInfo termInfo) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (termInfo != null) {
                _data.writeInt(1);
                termInfo.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            remote.transact(104, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 105 sends param as a flagged EmvParam, the type getRevocationInfo reads under code 55,
     * and returns an int status.
     */
    @Override
    public int addRevocationEntry(EmvParam param) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (param != null) {
                _data.writeInt(1);
                param.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            remote.transact(105, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 106 sends index as one int and returns one int.
     */
    @Override
    public int getEntryStatus(int index) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(index);
            remote.transact(106, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 107 sends index as one int and returns one int.
     */
    @Override
    public int getOutputStatus(int index) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(index);
            remote.transact(107, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 108 sends one int; getFinalResult under code 41 reads an int back.
     */
    @Override
    public void setFinalResultCode(int index) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(index);
            remote.transact(108, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 109 sends the token only and returns one int.
     */
    @Override
    public int getOnlineResult() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(109, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 110 sends the token only and returns one int.
     */
    @Override
    public int getOfflineResult() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(110, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 111 sends only cardData and cardType; the two PosByteArray arguments are not written
     * and are filled from the reply.
     */
    @Override
    public int processCard(byte[] cardData, int cardType, PosByteArray dataCallback, PosByteArray statusCallback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeByteArray(cardData);
            _data.writeInt(cardType);
            remote.transact(111, _data, _reply, 0);
            _reply.readException();
            // Reply order is the status int, then for each holder a presence flag and its
            // contents; both flags are read in this order even when the first is zero.
            int result = _reply.readInt();
            if (_reply.readInt() != 0) {
                // A non-zero flag with a null holder throws NullPointerException, so callers must
                // pass both holders.
                dataCallback.readFromParcel(_reply);
            }
            if (_reply.readInt() != 0) {
                statusCallback.readFromParcel(_reply);
            }
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 112 sends the token only and returns one int.
     */
    @Override
    public int getErrorDetail() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(112, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 113 sends the token only and returns one int.
     */
    @Override
    public int getRetryCount() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(113, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 114 sends index as one int and returns one string, null if the service wrote null.
     */
    @Override
    public String getAppLabelAt(int index) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(index);
            remote.transact(114, _data, _reply, 0);
            _reply.readException();
            String result = _reply.readString();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 115 sends the token only and returns one int.
     */
    @Override
    public int getPinTryCount() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(115, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 116 sends the token only and returns one int.
     */
    @Override
    public int getLastSw() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(116, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 117 sends the token only and returns one int.
     */
    @Override
    public int getLastResponse() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(117, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 118 sends the token only and returns one int.
     */
    @Override
    public int getFlags() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(118, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 119 sends the token only and returns one int.
     */
    @Override
    public int getMode() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(119, _data, _reply, 0);
            _reply.readException();
            int result = _reply.readInt();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 120 is the only call whose result is a long; reading it as an int would leave half of
     * it unread.
     */
    @Override
    public long getTimestamp() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(120, _data, _reply, 0);
            _reply.readException();
            long result = _reply.readLong();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 121 sends data as one byte array, null as length -1; only status comes back.
     */
    @Override
    public void setAuthData(byte[] data) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeByteArray(data);
            remote.transact(121, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 122, the highest code; returns a fresh byte array, or null when the service sent null.
     */
    @Override
    public byte[] getRandomNumber() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(122, _data, _reply, 0);
            _reply.readException();
            byte[] result = _reply.createByteArray();
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
