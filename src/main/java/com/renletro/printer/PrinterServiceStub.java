/*
 * Service-side base for PrinterService: a subclass supplies the five methods, and onTransact
 * unpacks each incoming transaction. For each one it checks the descriptor, calls the matching
 * method and writes a no-exception header before the result, which is the layout
 * PrinterServiceProxy reads back. asInterface returns a local object when one is registered under
 * the descriptor, and a proxy otherwise.
 */
package com.renletro.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class PrinterServiceStub extends Binder implements PrinterService{
    /**
     * 接口描述
     */
    private static final String KEY = "com.pos.sdk.printer.IPosPrinterService";

    /**
     * 获取打印状态事务号
     */
    private static final int GET_STATUS_TRANSACTION = FIRST_CALL_TRANSACTION;

    /**
     *  接口转换
     */
    public static PrinterService asInterface(IBinder binder) {
        // A null binder yields null instead of a proxy.
        if (binder == null) return null;
        IInterface iin = binder.queryLocalInterface(KEY);
        if ((iin != null) && (iin instanceof PrinterService)) {
            return (PrinterService) iin;
        }
        // Otherwise, calls go through a proxy that marshals them as transactions.
        return new PrinterServiceProxy(binder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                // Answers the descriptor query with the same KEY that clients write as their
                // interface token.
                reply.writeString(KEY);
                return true;
            }
            // FIRST_CALL_TRANSACTION is 1, which matches the code the proxy uses for getStatus.
            case GET_STATUS_TRANSACTION: {
                data.enforceInterface(KEY);
                int status = getStatus();
                reply.writeNoException();
                reply.writeInt(status);
                return true;
            }
            case 2:
                data.enforceInterface(KEY);
                int where = data.readInt();
                PrinterInfo info = new PrinterInfo();
                fillInfo(where, info);
                reply.writeNoException();
                // info was just created, so the reply always carries flag 1 followed by whatever
                // fillInfo wrote into it.
                if (info != null) {
                    reply.writeInt(1);
                    info.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 3: {
                data.enforceInterface(KEY);
                int what = data.readInt();
                PrintData printData = getPrintData(what);
                reply.writeNoException();
                // A null result is sent as flag 0, which the proxy maps back to null.
                if (printData != null) {
                    reply.writeInt(1);
                    printData.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            default: {
                // Codes not listed fall through to Binder's default handling after the switch.
                break;
            }
            case 4: {
                data.enforceInterface(KEY);
                int serial = data.readInt();
                IBinder b = data.readStrongBinder();
                PosPrinter p = getPrinter(serial, b);
                reply.writeNoException();
                reply.writeStrongBinder(p != null ? p.asBinder() : null);
                return true;
            }
            case 5: {
                data.enforceInterface(KEY);
                // The printer binder is read before the token, in the order the proxy writes them.
                PosPrinter p = PosPrinterStub.asInterface(data.readStrongBinder());
                IBinder b = data.readStrongBinder();
                registerListener(p, b);
                reply.writeNoException();
                return true;
            }
        }

        return super.onTransact(code, data, reply, flags);
    }
}
