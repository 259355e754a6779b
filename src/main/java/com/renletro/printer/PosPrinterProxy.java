/*
 * Client side of the printer Binder interface: every method marshals its arguments into a Parcel,
 * sends it to the remote Binder with a fixed transaction code, and unmarshals the reply. Each call
 * follows the same sequence: obtain two Parcels, write the interface token, write the arguments,
 * transact with flags 0, call readException, read any result, then recycle both Parcels in
 * finally. The codes and the order of arguments and results must match PosPrinterStub.onTransact
 * exactly, because the parcel carries no field names that would catch a mismatch.
 */
package com.renletro.printer;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class PosPrinterProxy implements PosPrinter {
    /**
     * The remote endpoint that every call goes through. It is set once by the constructor and
     * handed back by asBinder.
     */
    private IBinder mRemote;

    /**
     * Package-private, so instances come from PosPrinterStub.asInterface when the binder is not a
     * local PosPrinter.
     */
    PosPrinterProxy(IBinder remote) {
        this.mRemote = remote;
    }

    public IBinder asBinder() {
        return this.mRemote;
    }

    /**
     * Sends the listener's binder, or a null binder when listener is null. The stub turns a null
     * binder back into a null listener through PosPrinterListenerStub.asInterface.
     */
    public void registerListener(PosPrinterListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.pos.sdk.printer.IPosPrinter");

            IBinder _arg0;
            if (listener != null)
                _arg0 = listener.asBinder();
            else {
                _arg0 = null;
            }
            _data.writeStrongBinder(_arg0);
            // Flags 0 makes this a blocking two-way call: transact returns only after the service
            // has written its reply.
            this.mRemote.transact(1, _data, _reply, 0);
            // readException rethrows an exception the service reported in the reply header, so it
            // must come before any result is read.
            _reply.readException();
        } finally {
            // Recycling in finally returns both Parcels to the pool even when transact or
            // readException throws. Neither Parcel may be touched afterwards.
            _reply.recycle();
            _data.recycle();
        }
    }

    public void unregisterListener(PosPrinterListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.pos.sdk.printer.IPosPrinter");

            IBinder _arg0;

            if (listener != null)
                _arg0 = listener.asBinder();
            else {
                _arg0 = null;

            }

            _data.writeStrongBinder(_arg0);

            // Code 2 pairs with TRANSACTION_unregisterListener in PosPrinterStub.
            this.mRemote.transact(2, _data, _reply, 0);

            _reply.readException();

        } finally {
            _reply.recycle();

            _data.recycle();

        }

    }

    public void startPrint() throws RemoteException {

        Parcel _data = Parcel.obtain();

        Parcel _reply = Parcel.obtain();

        try {

            _data.writeInterfaceToken("com.pos.sdk.printer.IPosPrinter");

            // Sends only the interface token; no argument or result is carried.
            this.mRemote.transact(3, _data, _reply, 0);

            _reply.readException();

        } finally {

            _reply.recycle();

            _data.recycle();

        }

    }

    public void setSettings(String settings) throws RemoteException {

        Parcel _data = Parcel.obtain();

        Parcel _reply = Parcel.obtain();

        try {

            _data.writeInterfaceToken("com.pos.sdk.printer.IPosPrinter");

            // The settings string is passed through as is, null included, and the stub reads it
            // back with readString.
            _data.writeString(settings);

            this.mRemote.transact(4, _data, _reply, 0);

            _reply.readException();

        } finally {

            _reply.recycle();

            _data.recycle();

        }

    }

    public String getSettings() throws RemoteException {

        Parcel _data = Parcel.obtain();

        Parcel _reply = Parcel.obtain();

        try {

            _data.writeInterfaceToken("com.pos.sdk.printer.IPosPrinter");

            this.mRemote.transact(5, _data, _reply, 0);

            _reply.readException();

            // The result is copied into a local before finally recycles the reply, so recycling
            // does not affect the returned value.
            String _result = _reply.readString();

            return _result;

        } finally {

            _reply.recycle();

            _data.recycle();

        }

    }

    public void fillStatus(PrintData document) throws RemoteException {

        Parcel _data = Parcel.obtain();

        Parcel _reply = Parcel.obtain();

        try {

            // Sends only the token; the document is then filled from the reply.
            _data.writeInterfaceToken("com.pos.sdk.printer.IPosPrinter");

            this.mRemote.transact(6, _data, _reply, 0);

            _reply.readException();

            // A leading int of 0 leaves document unchanged. Any other value means a PrintData
            // follows, and it is read into document in place, which requires document to be
            // non-null.
            if (_reply.readInt() != 0)
                document.readFromParcel(_reply);

        } finally {

            _reply.recycle();

            _data.recycle();

        }

    }

    /**
     * printText and the other single-string calls write the string with writeString and expect one
     * int back.
     */
    public int printText(String text) throws RemoteException {

        Parcel _data = Parcel.obtain();

        Parcel _reply = Parcel.obtain();

        try {

            _data.writeInterfaceToken("com.pos.sdk.printer.IPosPrinter");

            _data.writeString(text);

            // Codes here must match the case labels in PosPrinterStub.onTransact: 9 printText,
            // 15 printBitmap, 14 printBarcode, 13 getTemperature, 12 getPaperStatus.
            this.mRemote.transact(9, _data, _reply, 0);

            _reply.readException();

            int _result = _reply.readInt();

            return _result;

        } finally {

            _reply.recycle();

            _data.recycle();

        }

    }

    public int printBitmap(String bitmapPath) throws RemoteException {

        Parcel _data = Parcel.obtain();

        Parcel _reply = Parcel.obtain();

        try {

            _data.writeInterfaceToken("com.pos.sdk.printer.IPosPrinter");

            _data.writeString(bitmapPath);

            this.mRemote.transact(15, _data, _reply, 0);

            _reply.readException();

            int _result = _reply.readInt();

            return _result;

        } finally {

            _reply.recycle();

            _data.recycle();

        }

    }

    public int printBarcode(String text) throws RemoteException {

        Parcel _data = Parcel.obtain();

        Parcel _reply = Parcel.obtain();

        try {

            _data.writeInterfaceToken("com.pos.sdk.printer.IPosPrinter");

            _data.writeString(text);

            this.mRemote.transact(14, _data, _reply, 0);

            _reply.readException();

            int _result = _reply.readInt();

            return _result;

        } finally {

            _reply.recycle();

            _data.recycle();

        }

    }

    public int getTemperature() throws RemoteException {

        Parcel _data = Parcel.obtain();

        Parcel _reply = Parcel.obtain();

        try {

            _data.writeInterfaceToken("com.pos.sdk.printer.IPosPrinter");

            this.mRemote.transact(13, _data, _reply, 0);

            _reply.readException();

            int _result = _reply.readInt();

            return _result;

        } finally {

            _reply.recycle();

            _data.recycle();

        }

    }

    public int getPaperStatus() throws RemoteException {

        Parcel _data = Parcel.obtain();

        Parcel _reply = Parcel.obtain();

        try {

            _data.writeInterfaceToken("com.pos.sdk.printer.IPosPrinter");

            this.mRemote.transact(12, _data, _reply, 0);

            _reply.readException();

            int _result = _reply.readInt();

            return _result;

        } finally {

            _reply.recycle();

            _data.recycle();

        }

    }

    /**
     * Writes text, param and font in that order, matching the String, int, int that the stub reads
     * for code 8.
     */
    public int printTextAt(String text, int param, int font) throws RemoteException {

        Parcel _data = Parcel.obtain();

        Parcel _reply = Parcel.obtain();

        try {

            _data.writeInterfaceToken("com.pos.sdk.printer.IPosPrinter");

            _data.writeString(text);

            _data.writeInt(param);

            _data.writeInt(font);

            this.mRemote.transact(8, _data, _reply, 0);

            _reply.readException();

            int _result = _reply.readInt();

            return _result;

        } finally {

            _reply.recycle();

            _data.recycle();

        }

    }

    /**
     * Uses the same argument layout as printTextAt, but under code 10, which the stub routes to
     * measureTextAt.
     */
    public int measureTextAt(String text, int param, int font) throws RemoteException {

        Parcel _data = Parcel.obtain();

        Parcel _reply = Parcel.obtain();

        try {

            _data.writeInterfaceToken("com.pos.sdk.printer.IPosPrinter");

            _data.writeString(text);

            _data.writeInt(param);

            _data.writeInt(font);

            this.mRemote.transact(10, _data, _reply, 0);

            _reply.readException();

            int _result = _reply.readInt();

            return _result;

        } finally {

            _reply.recycle();

            _data.recycle();

        }

    }

    /**
     * Both ints go out in argument order, and the stub hands them to queryLimit under code 7.
     */
    public int queryLimit(int param, int paperwidth) throws RemoteException {

        Parcel _data = Parcel.obtain();

        Parcel _reply = Parcel.obtain();

        try {

            _data.writeInterfaceToken("com.pos.sdk.printer.IPosPrinter");

            _data.writeInt(param);

            _data.writeInt(paperwidth);

            this.mRemote.transact(7, _data, _reply, 0);

            _reply.readException();

            int _result = _reply.readInt();

            return _result;

        } finally {

            _reply.recycle();

            _data.recycle();

        }

    }

    /**
     * The path string goes out under code 11, which the stub routes to loadFont.
     */
    public int loadFont(String bitmapPath) throws RemoteException {

        Parcel _data = Parcel.obtain();

        Parcel _reply = Parcel.obtain();

        try {

            _data.writeInterfaceToken("com.pos.sdk.printer.IPosPrinter");

            _data.writeString(bitmapPath);

            this.mRemote.transact(11, _data, _reply, 0);

            _reply.readException();

            int _result = _reply.readInt();

            return _result;

        } finally {

            _reply.recycle();

            _data.recycle();

        }

    }

    /**
     * Code 16 carries no arguments. The int the stub writes after its exception header is
     * returned.
     */
    public int cutPaper() throws RemoteException {

        Parcel _data = Parcel.obtain();

        Parcel _reply = Parcel.obtain();

        try {

            _data.writeInterfaceToken("com.pos.sdk.printer.IPosPrinter");

            this.mRemote.transact(16, _data, _reply, 0);

            _reply.readException();

            int _result = _reply.readInt();

            return _result;

        } finally {

            _reply.recycle();

            _data.recycle();

        }

    }

}
