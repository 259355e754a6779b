/*
 * Marshals listener events for a remote receiver as one-way binder transactions: 1 for status, 2
 * for error and 3 for completion. Each call writes the interface token, then its ints in argument
 * order. It sends with no reply parcel, so the sender does not wait for the receiver, and it
 * recycles the parcel in finally even if transact throws.
 */
package com.renletro.printer;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class PrinterListenerProxy implements PosPrinterListener {

    /**
     * Remote interface
     */
    private IBinder remote;

    PrinterListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    /**
     * One-way status callback (transaction 1).
     */
    @Override
    public void onStatus(int status, int lineNumber) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.pos.sdk.printer.IPosPrinterListener");
            data.writeInt(status);
            data.writeInt(lineNumber);
            remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void onComplete(int requestType, int errorCode, int plugId, int chr) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.pos.sdk.printer.IPosPrinterListener");
            data.writeInt(requestType);
            data.writeInt(errorCode);
            data.writeInt(plugId);
            data.writeInt(chr);
            // Transaction 3 carries the four ints in onComplete's argument order, so a receiver
            // must read requestType, errorCode, plugId and chr in that order.
            remote.transact(3, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onError(int requestType, int errorCode) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.pos.sdk.printer.IPosPrinterListener");
            data.writeInt(requestType);
            data.writeInt(errorCode);
            // Error uses transaction 2, with requestType before errorCode.
            remote.transact(2, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
