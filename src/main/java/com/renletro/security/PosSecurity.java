package com.renletro.security;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the security (PED) service "com.pos.service.security"; PosSecurityStub
 * holds its codes: 1 registerListener, 2 updateCounter, 3 setLockState.
 */
public interface PosSecurity extends IInterface {
    public void registerListener(PosSecurityListener listener) throws RemoteException;

    public int updateCounter(int arg1, int arg2) throws RemoteException;

    public void setLockState(boolean enabled, IBinder token) throws RemoteException;
}
