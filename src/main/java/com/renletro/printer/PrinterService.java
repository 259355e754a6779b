/*
 * Binder interface of the printer service. The proxy sends getStatus, fillInfo, getPrintData,
 * getPrinter and registerListener as transactions 1 to 5, and every call may throw
 * RemoteException.
 */
package com.renletro.printer;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PrinterService extends IInterface{
    public PosPrinter getPrinter(int serial, IBinder token) throws RemoteException;
    public int getStatus() throws RemoteException;
    public void fillInfo(int where, PrinterInfo info) throws RemoteException;
    public PrintData getPrintData(int what) throws RemoteException;
    public void registerListener(PosPrinter p, IBinder token) throws RemoteException;
}
