/*
 * Delivers listener callbacks to an EmvCoreListener in another process through its IBinder;
 * EmvCoreListenerStub.asInterface creates one when the binder is not local. Each method takes a
 * pooled Parcel and writes the interface token, then its int arguments. It then transacts with
 * code 2 for onError, 1 for onInfo or 3 for onCardDetected, matching the stub's onTransact, and
 * recycles the Parcel in a finally block.
 */
package com.renletro.emvcore;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class EmvCoreListenerProxy implements EmvCoreListener {

    /**
     * Owned by the caller of asInterface; the proxy only forwards to it.
     */
    private IBinder remote;

    EmvCoreListenerProxy(IBinder iBinder) {
        remote = iBinder;
    }

    @Override
    public void onError(int arg0, int arg1) throws RemoteException {
        // Recycled in the finally block, so the pooled Parcel is returned even when transact
        // throws.
        Parcel parcel = Parcel.obtain();
        try {
            // This token must equal the string the stub passes to enforceInterface, or the
            // receiving side rejects the call.
            parcel.writeInterfaceToken("com.pos.sdk.emvcore.IPosEmvCoreListener");
            parcel.writeInt(arg0);
            parcel.writeInt(arg1);
            // One-way: the call does not wait for the listener and no reply parcel is
            // used, so listener failures never reach the sender.
            remote.transact(2, parcel, null, IBinder.FLAG_ONEWAY);

        } finally {
            parcel.recycle();
        }
    }

    @Override
    public void onInfo(int arg0, int arg1) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.pos.sdk.emvcore.IPosEmvCoreListener");
            // The arguments go in the same order the stub reads them: arg0 first, then arg1.
            parcel.writeInt(arg0);
            parcel.writeInt(arg1);
            remote.transact(1, parcel, null, IBinder.FLAG_ONEWAY);

        } finally {
            parcel.recycle();
        }
    }

    @Override
    public void onCardDetected(int arg0) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.pos.sdk.emvcore.IPosEmvCoreListener");
            parcel.writeInt(arg0);
            remote.transact(3, parcel, null, IBinder.FLAG_ONEWAY);

        } finally {
            parcel.recycle();
        }
    }
    

    @Override
    public IBinder asBinder() {
        // Returns the wrapped remote binder, so passing this proxy on hands over the original
        // binder.
        return remote;
    }

}
