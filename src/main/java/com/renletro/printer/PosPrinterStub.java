/*
 * Service side of the printer Binder interface. A subclass implements the PosPrinter methods, and
 * onTransact handles each incoming call by its code: it checks the interface token, reads the
 * arguments in the order PosPrinterProxy wrote them, calls the method and writes the reply. Each
 * method's reply starts with writeNoException before any result, because the proxy calls
 * readException first. asInterface is the entry point for getting a PosPrinter from an IBinder.
 */
package com.renletro.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class PosPrinterStub extends Binder implements PosPrinter {
    /**
     * Named constants cover codes 1 to 6, and codes 7 to 16 appear as literals in onTransact. All
     * of them must equal the codes PosPrinterProxy passes to transact.
     */
    static final int TRANSACTION_registerListener = 1;

    static final int TRANSACTION_unregisterListener = 2;

    static final int TRANSACTION_startPrint = 3;

    static final int TRANSACTION_setSettings = 4;

    static final int TRANSACTION_getSettings = 5;

    static final int TRANSACTION_fillStatus = 6;

    /**
     * A null binder yields null. A binder whose local interface is a PosPrinter is returned
     * directly, so in-process calls skip parcelling, and any other binder is wrapped in a
     * PosPrinterProxy.
     */
    public static PosPrinter asInterface(IBinder binder) {
        PosPrinter ret = null;
        if (binder != null) {
            IInterface tmp = binder.queryLocalInterface("com.pos.sdk.printer.IPosPrinter");
            if ((tmp != null) && ((tmp instanceof PosPrinter)))
                ret = (PosPrinter) tmp;
            else
                ret = new PosPrinterProxy(binder);
        }
        return ret;
    }

    @Override
    public boolean onTransact(int code, Parcel _data, Parcel _reply, int flags)
            throws RemoteException {
        switch (code) {
            case TRANSACTION_registerListener: {
                _data.enforceInterface("com.pos.sdk.printer.IPosPrinter");
                // readStrongBinder may yield null, which PosPrinterListenerStub.asInterface passes
                // on as a null listener. Otherwise the listener is either a local object or a
                // proxy to the caller's process.
                PosPrinterListener _arg0 = PosPrinterListenerStub.asInterface(_data.readStrongBinder());
                this.registerListener(_arg0);
                _reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterListener: {
                _data.enforceInterface("com.pos.sdk.printer.IPosPrinter");
                PosPrinterListener _arg0 = PosPrinterListenerStub.asInterface(_data.readStrongBinder());
                this.unregisterListener(_arg0);
                _reply.writeNoException();
                return true;
            }
            case TRANSACTION_startPrint: {
                _data.enforceInterface("com.pos.sdk.printer.IPosPrinter");
                this.startPrint();
                _reply.writeNoException();
                return true;
            }
            case TRANSACTION_setSettings: {
                _data.enforceInterface("com.pos.sdk.printer.IPosPrinter");
                String _arg0 = _data.readString();
                this.setSettings(_arg0);
                _reply.writeNoException();
                return true;
            }
            case TRANSACTION_getSettings: {
                _data.enforceInterface("com.pos.sdk.printer.IPosPrinter");
                // The result is written after the exception header, matching the proxy's
                // readException followed by readString.
                String _result = this.getSettings();
                _reply.writeNoException();
                _reply.writeString(_result);
                return true;
            }
            case TRANSACTION_fillStatus: {
                _data.enforceInterface("com.pos.sdk.printer.IPosPrinter");
                // The implementation fills a fresh PrintData. When it is non-null the reply
                // carries a flag int of 1 followed by its parcelled fields, otherwise 0, and the
                // proxy reads that flag to decide whether to fill its document.
                // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value.
                PrintData _arg0 = new PrintData();
                this.fillStatus(_arg0);
                _reply.writeNoException();
                if (_arg0 != null) {
                    _reply.writeInt(1);
                    _arg0.writeToParcel(_reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    _reply.writeInt(0);
                }
                return true;
            }
            // Two ints in, one int out, read in the same order as PosPrinterProxy.queryLimit
            // writes them.
            case 7: {
                _data.enforceInterface("com.pos.sdk.printer.IPosPrinter");
                int _arg0 = _data.readInt();
                int _arg1 = _data.readInt();
                int _result = this.queryLimit(_arg0, _arg1);
                _reply.writeNoException();
                _reply.writeInt(_result);
                return true;
            }
            // Codes 8 and 10 share the String, int, int layout and differ only in the method they
            // call.
            case 8: {
                _data.enforceInterface("com.pos.sdk.printer.IPosPrinter");
                String _arg0 = _data.readString();
                int _arg1 = _data.readInt();
                int _arg2 = _data.readInt();
                int _result = this.printTextAt(_arg0, _arg1, _arg2);
                _reply.writeNoException();
                _reply.writeInt(_result);
                return true;
            }
            // Codes 9, 11, 14 and 15 each read one string and reply with one int.
            case 9: {
                _data.enforceInterface("com.pos.sdk.printer.IPosPrinter");
                String _arg0 = _data.readString();
                int _result = this.printText(_arg0);
                _reply.writeNoException();
                _reply.writeInt(_result);
                return true;
            }
            case 10: {
                _data.enforceInterface("com.pos.sdk.printer.IPosPrinter");
                String _arg0 = _data.readString();
                int _arg1 = _data.readInt();
                int _arg2 = _data.readInt();
                int _result = this.measureTextAt(_arg0, _arg1, _arg2);
                _reply.writeNoException();
                _reply.writeInt(_result);
                return true;
            }
            case 11: {
                _data.enforceInterface("com.pos.sdk.printer.IPosPrinter");
                String _arg0 = _data.readString();
                int _result = this.loadFont(_arg0);
                _reply.writeNoException();
                _reply.writeInt(_result);
                return true;
            }
            // Codes 12, 13 and 16 carry no arguments and reply with one int.
            case 12: {
                _data.enforceInterface("com.pos.sdk.printer.IPosPrinter");
                int _result = this.getPaperStatus();
                _reply.writeNoException();
                _reply.writeInt(_result);
                return true;
            }
            case 13: {
                _data.enforceInterface("com.pos.sdk.printer.IPosPrinter");
                int _result = this.getTemperature();
                _reply.writeNoException();
                _reply.writeInt(_result);
                return true;
            }
            case 14: {
                _data.enforceInterface("com.pos.sdk.printer.IPosPrinter");
                String _arg0 = _data.readString();
                int _result = this.printBarcode(_arg0);
                _reply.writeNoException();
                _reply.writeInt(_result);
                return true;
            }
            case 15: {
                _data.enforceInterface("com.pos.sdk.printer.IPosPrinter");
                String _arg0 = _data.readString();
                int _result = this.printBitmap(_arg0);
                _reply.writeNoException();
                _reply.writeInt(_result);
                return true;
            }
            case 16: {
                _data.enforceInterface("com.pos.sdk.printer.IPosPrinter");
                int _result = this.cutPaper();
                _reply.writeNoException();
                _reply.writeInt(_result);
                return true;
            }
            // A descriptor query is answered with the interface name, without checking a token or
            // reading arguments.
            case INTERFACE_TRANSACTION: {
                _reply.writeString("com.pos.sdk.printer.IPosPrinter");
                return true;
            }
        }

        // Any other code goes to Binder's default handling, which returns false for codes it does
        // not handle.
        return super.onTransact(code, _data, _reply, flags);
    }

}
