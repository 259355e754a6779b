/*
 * A Binder object that a client hands to the security service to receive its callbacks. onTransact
 * checks the interface token, reads the arguments in the order the proxy wrote them, and calls the
 * matching abstract method. asInterface returns the local object that queryLocalInterface finds
 * and wraps any other binder in PosSecurityListenerProxy. None of codes 1 to 7 writes anything to
 * reply.
 */
package com.renletro.security;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of the security listener; reads each one-way call in the order
 * PosSecurityListenerProxy writes it.
 */
public abstract class PosSecurityListenerStub extends Binder implements PosSecurityListener {
    private static final String DESCRIPTOR = "com.pos.sdk.security.IPosSecurityListener";

    public PosSecurityListenerStub() {
        // Registers this object under DESCRIPTOR, so queryLocalInterface finds it when caller and
        // object share a process.
        this.attachInterface(this, DESCRIPTOR);
    }

    public static PosSecurityListener asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin != null && iin instanceof PosSecurityListener) {
            return (PosSecurityListener) iin;
        }
        return new PosSecurityListenerProxy(obj);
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
                // enforceInterface throws SecurityException when the token in the parcel is not
                // DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                onInfo(data.readInt(), data.readInt());
                return true;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                onError(data.readInt(), data.readInt());
                return true;
            case 3: {
                data.enforceInterface(DESCRIPTOR);
                // Code 3 carries the byte array before the int, while codes 5 and 6 carry the int
                // first. Each read order must match the sender's write order, or values are
                // misread.
                byte[] bytes = data.createByteArray();
                onKeyboardShow(bytes, data.readInt());
                return true;
            }
            case 4:
                data.enforceInterface(DESCRIPTOR);
                onKeyboardInput(data.readInt());
                return true;
            case 5: {
                data.enforceInterface(DESCRIPTOR);
                int value = data.readInt();
                onPedPinBlockRet(value, data.createByteArray());
                return true;
            }
            case 6: {
                data.enforceInterface(DESCRIPTOR);
                int value = data.readInt();
                onPedVerifyPin(value, data.createByteArray());
                return true;
            }
            case 7:
                data.enforceInterface(DESCRIPTOR);
                onHwSelfCheckRet(data.readInt());
                return true;
            default:
                // Other codes go to Binder's default handling, which answers only its own system
                // codes.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
