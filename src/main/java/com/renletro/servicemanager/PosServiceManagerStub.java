/*
 * Service side of the Binder interface: a subclass implements the six queries, and onTransact
 * decodes each transaction code, checks the interface token, calls the matching method and writes
 * a no-exception header, then 1 or 0. asInterface gives callers either the local object registered
 * under the token or a PosServiceManagerProxy that marshals calls to the binder.
 */
package com.renletro.servicemanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PosServiceManagerStub extends Binder implements
		IPosServiceManager {
	public static IPosServiceManager asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}

		// For a binder from another process, queryLocalInterface returns null, so the proxy path
		// is taken.
		IInterface iin = obj.queryLocalInterface("com.pos.sdk.servicemanager.IPosServiceManager");
		if (iin != null && (iin instanceof IPosServiceManager)) {
			return (IPosServiceManager) iin;
		}

		return new PosServiceManagerProxy(obj);
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		boolean result = true;
		switch (code) {
		// INTERFACE_TRANSACTION lets a caller ask which descriptor this binder serves.
		case INTERFACE_TRANSACTION: {
			reply.writeString("com.pos.sdk.servicemanager.IPosServiceManager");
			break;
		}

		case 1: {
			data.enforceInterface("com.pos.sdk.servicemanager.IPosServiceManager");
			// Booleans travel as ints, which the proxy reads back as 0 != value.
			int cmdres = (isReady() ? 1 : 0);
			// The header must come before the result, since the proxy calls readException before
			// readInt.
			reply.writeNoException();
			reply.writeInt(cmdres);
			break;
		}

		case 6: {
			data.enforceInterface("com.pos.sdk.servicemanager.IPosServiceManager");
			// Reads the single string argument written after the token.
			String feature = data.readString();
			int cmdres = (checkFeature(feature) ? 1 : 0);
			reply.writeNoException();
			reply.writeInt(cmdres);
			break;
		}

		case 2: {
			data.enforceInterface("com.pos.sdk.servicemanager.IPosServiceManager");
			int cmdres = (isOpen() ? 1 : 0);
			reply.writeNoException();
			reply.writeInt(cmdres);
			break;
		}

		case 3: {
			data.enforceInterface("com.pos.sdk.servicemanager.IPosServiceManager");
			int cmdres = (isEnabled() ? 1 : 0);
			reply.writeNoException();
			reply.writeInt(cmdres);
			break;
		}

		case 4: {
			data.enforceInterface("com.pos.sdk.servicemanager.IPosServiceManager");
			int cmdres = (isInitialized() ? 1 : 0);
			reply.writeNoException();
			reply.writeInt(cmdres);
			break;
		}

		case 5: {
			data.enforceInterface("com.pos.sdk.servicemanager.IPosServiceManager");
			int cmdres = (isRunning() ? 1 : 0);
			reply.writeNoException();
			reply.writeInt(cmdres);
			break;
		}

		default: {
			// Unknown codes fall back to Binder, which handles its own system transactions and
			// returns false for the rest.
			result = super.onTransact(code, data, reply, flags);
			break;
		}
		}
		return result;
	}
}
