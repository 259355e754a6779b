/*
 * Turns each PrinterService call into a synchronous binder transaction. Every method obtains data
 * and reply parcels, writes the service descriptor and then its arguments, and transacts with
 * flags 0, so the call blocks until the reply arrives. It then lets readException rethrow any
 * failure the far side reported, reads the result and recycles both parcels in finally. Codes 1 to
 * 5 must match the switch in PrinterServiceStub.
 */
package com.renletro.printer;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class PrinterServiceProxy implements PrinterService{
    private IBinder remote;

    PrinterServiceProxy(IBinder binder){
        remote = binder;
    }

    @Override
    public int getStatus() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.pos.sdk.printer.IPosPrinterService");
            remote.transact(1, data, reply, 0);
            // Must come before reading the result, because the reply starts with the exception
            // header written on the service side.
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void fillInfo(int where, PrinterInfo info) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.pos.sdk.printer.IPosPrinterService");
            data.writeInt(where);
            this.remote.transact(2, data, reply, 0);
            reply.readException();
            // A zero flag leaves the caller's object unchanged; otherwise the object is filled in
            // place from the reply.
            if (reply.readInt() != 0) {
                info.readFromParcel(reply);
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public PrintData getPrintData(int what) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.pos.sdk.printer.IPosPrinterService");
            data.writeInt(what);
            this.remote.transact(3, data, reply, 0);
            reply.readException();
            int flag = reply.readInt();
            // A zero flag maps to null; a nonzero flag means a PrintData follows in the reply.
            return flag != 0 ? (PrintData) PrintData.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public PosPrinter getPrinter(int serial, IBinder token) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.pos.sdk.printer.IPosPrinterService");
            data.writeInt(serial);
            data.writeStrongBinder(token);
            this.remote.transact(4, data, reply, 0);
            reply.readException();
            // The printer comes back as a binder and is wrapped as a PosPrinter by PosPrinterStub.
            return PosPrinterStub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void registerListener(PosPrinter printer, IBinder token) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.pos.sdk.printer.IPosPrinterService");
            // A null printer is sent as a null binder instead of failing here.
            data.writeStrongBinder(printer != null ? printer.asBinder() : null);
            data.writeStrongBinder(token);
            this.remote.transact(5, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
