/*
 * Receives listener callbacks in this process: a subclass implements the three callback methods,
 * and onTransact unpacks each incoming parcel into one of them. The constructor registers the stub
 * under the interface descriptor. asInterface then returns the object itself for a local binder,
 * an EmvCoreListenerProxy for any other binder, and null for null.
 */
package com.renletro.emvcore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class EmvCoreListenerStub extends Binder implements EmvCoreListener {

    public EmvCoreListenerStub() {
        // Registering here is what lets queryLocalInterface in asInterface find this object when
        // it is used in the same process.
        attachInterface(this, "com.pos.sdk.emvcore.IPosEmvCoreListener");
    }

    public static EmvCoreListener asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iInterface = obj.queryLocalInterface("com.pos.sdk.emvcore.IPosEmvCoreListener");
        // queryLocalInterface returns null for a binder from another process, and that binder is
        // then wrapped in a proxy.
        if (iInterface == null || !(iInterface instanceof EmvCoreListener)) {
            return new EmvCoreListenerProxy(obj);
        }
        return (EmvCoreListener) iInterface;

    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

        switch (code) {
            // Code 1 is onInfo, not onError; the proxy uses the same numbering, so both sides
            // must change together.
            case 1:
                data.enforceInterface("com.pos.sdk.emvcore.IPosEmvCoreListener");
                // enforceInterface must run first because the token comes before the ints. Java
                // evaluates the arguments left to right, so the first readInt becomes arg0, as the
                // proxy wrote it.
                onInfo(data.readInt(), data.readInt());
                break;
            case 2:
                data.enforceInterface("com.pos.sdk.emvcore.IPosEmvCoreListener");
                onError(data.readInt(), data.readInt());
                break;
            case 3:
                data.enforceInterface("com.pos.sdk.emvcore.IPosEmvCoreListener");
                onCardDetected(data.readInt());
                break;
            // Answers a descriptor query by writing the descriptor string into the reply.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.pos.sdk.emvcore.IPosEmvCoreListener");
                break;
            default:
                // Codes not handled here are passed to Binder's own handling, which supplies the
                // return value instead of the true below.
                return super.onTransact(code, data, reply, flags);
        }

        return true;
    }

}
