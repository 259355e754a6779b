package com.renletro.security;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callbacks the security (PED) service sends to a client; PosSecurityListenerStub maps codes 1 to 7
 * to these methods in declaration order.
 */
public interface PosSecurityListener extends IInterface {
    public void onResult(int first, int second) throws RemoteException;

    public void onError(int first, int second) throws RemoteException;

    public void onDataWithCode(byte[] bytes, int code) throws RemoteException;

    public void onStatus(int value) throws RemoteException;

    public void onData(int code, byte[] bytes) throws RemoteException;

    public void onPayload(int code, byte[] bytes) throws RemoteException;

    public void onCancel(int value) throws RemoteException;
}
