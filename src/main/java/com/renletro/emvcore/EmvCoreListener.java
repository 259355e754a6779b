package com.renletro.emvcore;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback interface the EMV service calls during a transaction; the stub maps transaction codes
 * 1, 2 and 3 to onResult, onProgress and onEvent.
 */
public interface EmvCoreListener extends IInterface {

    public void onProgress(int arg0 , int arg1) throws RemoteException;

    public void onResult(int arg0 , int arg1) throws RemoteException;

    public void onEvent(int arg0) throws RemoteException;
}
