/*
 * Client side of the Binder interface. Each method writes the interface token, and any argument,
 * into a pooled request Parcel and sends it to the remote binder under that method's transaction
 * code. It then rethrows any exception the service reported and reads the boolean back as an int.
 * The codes, token and argument order must match PosServiceManagerStub.onTransact, which reads the
 * same layout.
 */
package com.renletro.servicemanager;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class PosServiceManagerProxy implements IPosServiceManager {

	/**
	 * Binder handle from the service registry; every call goes through it.
	 */
	private IBinder remote;

	PosServiceManagerProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public boolean isReady() throws RemoteException {
		boolean result;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The stub checks this token with enforceInterface before reading arguments, so a
			// mismatch fails the call.
			data.writeInterfaceToken("com.pos.sdk.servicemanager.IPosServiceManager");
			// Flag 0 makes the call synchronous, so reply holds the result when transact returns.
			remote.transact(1, data, reply, 0);
			// Throws in this process any exception the service wrote in place of its no-exception
			// header.
			reply.readException();
			result = (0 != reply.readInt());
		} finally {
			// Recycling in finally returns both Parcels to the pool even when transact or
			// readException throws.
			reply.recycle();
			data.recycle();
		}
		return result;
	}
	
	@Override
	public boolean checkFeature(String feature) throws RemoteException {
		boolean result;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.pos.sdk.servicemanager.IPosServiceManager");
			// The string follows the token, in the order the stub reads it.
			data.writeString(feature);
			remote.transact(6, data, reply, 0);
			reply.readException();
			result = (0 != reply.readInt());
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public boolean isOpen() throws RemoteException {
		boolean result;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.pos.sdk.servicemanager.IPosServiceManager");
			// Code 2 pairs with isOpen in the stub; codes 3, 4 and 5 serve isEnabled,
			// isInitialized and isRunning.
			remote.transact(2, data, reply, 0);
			reply.readException();
			result = (0 != reply.readInt());
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}
	
	@Override
	public boolean isEnabled() throws RemoteException {
		boolean result;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.pos.sdk.servicemanager.IPosServiceManager");
			remote.transact(3, data, reply, 0);
			reply.readException();
			result = (0 != reply.readInt());
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}
	
	@Override
	public boolean isInitialized() throws RemoteException {
		boolean result;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.pos.sdk.servicemanager.IPosServiceManager");
			remote.transact(4, data, reply, 0);
			reply.readException();
			result = (0 != reply.readInt());
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}
	
	@Override
	public boolean isRunning() throws RemoteException {
		boolean result;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.pos.sdk.servicemanager.IPosServiceManager");
			remote.transact(5, data, reply, 0);
			reply.readException();
			result = (0 != reply.readInt());
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}
}
