package com.renletro.security;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callbacks the security (PED) service sends to a client; PosSecurityListenerStub maps codes 1 to 7
 * to these methods in declaration order.
 */
public interface PosSecurityListener extends IInterface {
    public void onInfo(int first, int second) throws RemoteException;

    public void onError(int first, int second) throws RemoteException;

    public void onKeyboardShow(byte[] bytes, int code) throws RemoteException;

    public void onKeyboardInput(int value) throws RemoteException;

    public void onPedPinBlockRet(int code, byte[] bytes) throws RemoteException;

    public void onPedVerifyPin(int code, byte[] bytes) throws RemoteException;

    public void onHwSelfCheckRet(int value) throws RemoteException;
}
