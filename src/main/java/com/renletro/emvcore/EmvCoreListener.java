package com.renletro.emvcore;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback interface the EMV service calls during a transaction; the stub maps transaction codes
 * 1, 2 and 3 to onInfo, onError and onCardDetected.
 */
public interface EmvCoreListener extends IInterface {

    public void onError(int arg0 , int arg1) throws RemoteException;

    public void onInfo(int arg0 , int arg1) throws RemoteException;

    public void onCardDetected(int arg0) throws RemoteException;
}
