/*
 * Declares the boolean status queries a remote POS service manager answers over Binder, with
 * checkFeature taking a feature name; the proxy and stub give each query its own transaction code.
 */
package com.renletro.servicemanager;

import android.os.IInterface;
import android.os.RemoteException;

public interface IPosServiceManager extends IInterface {
	public boolean isReady() throws RemoteException;
	public boolean checkFeature(String feature) throws RemoteException;

	public boolean isOpen() throws RemoteException;
	public boolean isEnabled() throws RemoteException;
	public boolean isInitialized() throws RemoteException;
	public boolean isRunning() throws RemoteException;
	
}
