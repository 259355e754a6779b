/*
 * Forwards each listener callback to a remote Binder object. Every method writes the interface
 * token and its arguments into a pooled Parcel, sends it as a one-way transaction with a fixed
 * code, and recycles the parcel. The codes match the message numbers that ServiceCallback and
 * SecurityEventHandler use: 1 onInfo, 2 onError, 3 onKeyboardShow, 4 onKeyboardInput, 5
 * onPedPinBlockRet, 6 onPedVerifyPin, 7 onHwSelfCheckRet. No reply parcel is read, so no method
 * gets data back from the remote side.
 */
package com.renletro.security;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class PosSecurityListenerProxy implements PosSecurityListener {
    /**
     * Every transaction goes to this object; asBinder hands it back, so the proxy wraps an
     * existing Binder rather than owning one.
     */
    private IBinder remote;

    PosSecurityListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public void onKeyboardInput(int value) throws RemoteException {
        Parcel data = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.pos.sdk.security.IPosSecurityListener");
            data.writeInt(value);
            // One-way, so no reply parcel is passed and the call returns without
            // waiting for the remote side.
            this.remote.transact(4, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            // Recycling in finally returns the parcel to the pool even when transact throws
            // RemoteException.
            data.recycle();
        }

    }

    @Override
    public void onInfo(int first, int second) throws RemoteException {
        Parcel data = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.pos.sdk.security.IPosSecurityListener");
            data.writeInt(first);
            data.writeInt(second);
            // onInfo and onError share the same two-int layout and differ only in transaction
            // code, 1 versus 2.
            this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }

    }

    @Override
    public void onPedPinBlockRet(int code, byte[] bytes) throws RemoteException {
        Parcel data = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.pos.sdk.security.IPosSecurityListener");
            data.writeInt(code);
            // Parcel.writeByteArray writes the array's length before its bytes and encodes a null
            // array as a length of -1.
            data.writeByteArray(bytes);
            this.remote.transact(5, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }

    }

    @Override
    public void onKeyboardShow(byte[] bytes, int code) throws RemoteException {
        Parcel data = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.pos.sdk.security.IPosSecurityListener");
            // Argument order here is bytes then code, the reverse of onPedPinBlockRet and
            // onPedVerifyPin; the stub must read in this same order.
            data.writeByteArray(bytes);
            data.writeInt(code);
            this.remote.transact(3, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }

    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public void onHwSelfCheckRet(int value) throws RemoteException {
        Parcel data = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.pos.sdk.security.IPosSecurityListener");
            data.writeInt(value);
            // Code 7 carries a single int, the same layout as onKeyboardInput's code 4.
            this.remote.transact(7, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }

    }

    @Override
    public void onError(int first, int second) throws RemoteException {
        Parcel data = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.pos.sdk.security.IPosSecurityListener");
            data.writeInt(first);
            data.writeInt(second);
            this.remote.transact(2, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }

    }

    @Override
    public void onPedVerifyPin(int code, byte[] bytes) throws RemoteException {
        Parcel data = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.pos.sdk.security.IPosSecurityListener");
            data.writeInt(code);
            data.writeByteArray(bytes);
            this.remote.transact(6, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }

    }
}
