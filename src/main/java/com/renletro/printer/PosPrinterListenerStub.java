/*
 * Receiving side of listener callbacks: a subclass implements the three PosPrinterListener
 * methods, and this Binder unpacks each incoming transaction into a call on them. asInterface
 * turns an IBinder back into a PosPrinterListener, which is how PosPrinterStub converts the binder
 * it receives in its listener calls.
 */
package com.renletro.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PosPrinterListenerStub extends Binder implements PosPrinterListener {

    /**
     * These codes must match the ones the sending side passes to transact.
     */
    static final int TRANSACTION_onStatus = 1;
    static final int TRANSACTION_onError = 2;
    static final int TRANSACTION_onComplete = 3;

    /**
     * Attaching itself under the descriptor lets queryLocalInterface return this object when
     * caller and listener share a process, so asInterface then skips the proxy.
     */
    public PosPrinterListenerStub() {
        this.attachInterface(this, "com.pos.sdk.printer.IPosPrinterListener");
    }

    /**
     * Null in gives null out. A binder whose local interface is a PosPrinterListener is returned
     * as is, and any other binder is wrapped in PrinterListenerProxy.
     */
    public static PosPrinterListener asInterface(IBinder binder) {
        PosPrinterListener ret = null;
        if (binder != null) {
            IInterface tmp = binder.queryLocalInterface("com.pos.sdk.printer.IPosPrinterListener");
            if ((tmp != null) && ((tmp instanceof PosPrinterListener))) {
                ret = (PosPrinterListener) tmp;
            } else
                ret = new PrinterListenerProxy(binder);
        }
        return ret;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel _data, Parcel _reply, int flags)
            throws RemoteException {
        switch (code) {
            case TRANSACTION_onStatus: {
                // enforceInterface checks the token written by the sender and throws
                // SecurityException when it names another interface. The ints are then read in the
                // order they were written.
                _data.enforceInterface("com.pos.sdk.printer.IPosPrinterListener");
                int _arg0 = _data.readInt();
                int _arg1 = _data.readInt();
                this.onStatus(_arg0, _arg1);
                return true;
            }
            case TRANSACTION_onError: {
                _data.enforceInterface("com.pos.sdk.printer.IPosPrinterListener");
                int _arg0 = _data.readInt();
                int _arg1 = _data.readInt();
                this.onError(_arg0, _arg1);
                return true;
            }
            case TRANSACTION_onComplete: {
                _data.enforceInterface("com.pos.sdk.printer.IPosPrinterListener");
                int _arg0 = _data.readInt();
                int _arg1 = _data.readInt();
                int _arg2 = _data.readInt();
                int _arg3 = _data.readInt();
                this.onComplete(_arg0, _arg1, _arg2, _arg3);
                return true;
            }
            // Answers a descriptor query with the interface name and reads no data.
            case INTERFACE_TRANSACTION: {
                _reply.writeString("com.pos.sdk.printer.IPosPrinterListener");
                return true;
            }
        }
        // Unknown codes go to Binder's default handling.
        return super.onTransact(code, _data, _reply, flags);
    }

}
