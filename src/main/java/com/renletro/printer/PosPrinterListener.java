/*
 * Callback interface a printer service uses to report status, errors and completion for each
 * printer id, carried over Binder through PosPrinterListenerStub.
 */
package com.renletro.printer;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface PosPrinterListener extends IInterface {
    public abstract void onStatus(int printerId, int status) throws RemoteException;

    public abstract void onError(int printerId, int err) throws RemoteException;

    public abstract void onComplete(int printerId, int type, int pages, int paperwidth) throws RemoteException;
}
