/*
 * Declares the Binder interface of a printer service: listener registration, settings passed as a
 * string, and print, measure, font, cut and status calls. PosPrinterProxy implements it by sending
 * each call to a remote Binder, and PosPrinterStub dispatches incoming calls to a local
 * implementation. Each method therefore maps to a fixed transaction code that both sides share.
 */
package com.renletro.printer;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface PosPrinter extends IInterface {

    public abstract void registerListener(PosPrinterListener listener) throws RemoteException;

    public abstract void unregisterListener(PosPrinterListener listener) throws RemoteException;

    public abstract void startPrint() throws RemoteException;

    public abstract void setSettings(String settings) throws RemoteException;

    public abstract int printText(String text) throws RemoteException;

    public abstract int printBitmap(String bitmapPath) throws RemoteException;

    public abstract int printBarcode(String text) throws RemoteException;

    public abstract int printTextAt(String text, int start, int end) throws RemoteException;

    public abstract int measureTextAt(String text, int start, int end) throws RemoteException;

    public abstract int getTemperature() throws RemoteException;

    public abstract int getPaperStatus() throws RemoteException;

    public abstract int queryLimit(int type, int id) throws RemoteException;

    public abstract int loadFont(String path) throws RemoteException;

    public abstract int cutPaper() throws RemoteException;

    public abstract String getSettings() throws RemoteException;

    /**
     * The proxy fills the given object in place from the reply instead of returning a new one.
     */
    public abstract void fillStatus(PrintData document) throws RemoteException;
}
