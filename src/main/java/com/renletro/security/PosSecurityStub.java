/*
 * The service-side Binder for PosSecurity together with Proxy, its client side; both use
 * DESCRIPTOR and codes 1 to 3. A change to the order of parcel writes in Proxy must be matched in
 * onTransact. asInterface returns the object queryLocalInterface finds when it implements
 * PosSecurity, and otherwise a Proxy. The Proxy marshals each call into a Parcel, transacts and
 * waits for the reply, then rethrows any exception the service recorded. onTransact unmarshals the
 * call, runs the abstract method a subclass supplies, and writes the no-exception header before
 * any result.
 */
package com.renletro.security;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server side of PosSecurity, with its client proxy. The descriptor and codes are set here once,
 * for both sides.
 */
public abstract class PosSecurityStub extends Binder implements PosSecurity {
    static final String DESCRIPTOR = "com.pos.sdk.security.IPosSecurity";

    public static PosSecurity asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin != null && iin instanceof PosSecurity) {
            return (PosSecurity) iin;
        }
        return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case 1:
                data.enforceInterface(DESCRIPTOR);
                // The listener binder is wrapped by PosSecurityListenerStub.asInterface, so
                // service callbacks reach a client in another process through
                // PosSecurityListenerProxy; a null binder gives a null listener.
                registerListener(PosSecurityListenerStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 2: {
                data.enforceInterface(DESCRIPTOR);
                int arg1 = data.readInt();
                // arg1 is read into a local so the two ints are visibly read in the order they
                // were written.
                int result = updateCounter(arg1, data.readInt());
                reply.writeNoException();
                // The no-exception header comes before the result, the same order in which Proxy
                // reads them.
                reply.writeInt(result);
                return true;
            }
            case 3: {
                data.enforceInterface(DESCRIPTOR);
                // The boolean travels as an int, and any nonzero value reads as true.
                boolean enabled = data.readInt() != 0;
                setLockState(enabled, data.readStrongBinder());
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * Each method obtains two parcels and recycles both in finally, even when transact or
     * readException throws.
     */
    static class Proxy implements PosSecurity {
        private IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void registerListener(PosSecurityListener listener) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // A null listener is sent as a null binder.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                remote.transact(1, data, reply, 0);
                // Rethrows an exception the service recorded in the reply; otherwise it consumes
                // the header.
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public int updateCounter(int arg1, int arg2) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(arg1);
                data.writeInt(arg2);
                remote.transact(2, data, reply, 0);
                reply.readException();
                // The result is read only after the header has been consumed.
                return reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void setLockState(boolean enabled, IBinder token) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(enabled ? 1 : 0);
                data.writeStrongBinder(token);
                // Flags 0 make this a two-way call that blocks until the service replies.
                remote.transact(3, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
