/*
 * asInterface hands back the local object when the binder lives in this process and wraps a remote
 * one in Proxy otherwise. Proxy always writes three ints after the token and onTransact always
 * reads three before choosing the method by code, so both sides stay in step whichever method is
 * called. Only getModel has a reply body: a string after the no-exception marker.
 */
package com.renletro.accessory2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server side of PosAccessory, with its client proxy. Codes: 1 setValue, 2 setFlag, 3 setState,
 * 4 getModel, 5 configure; booleans travel as int 1/0.
 */
public abstract class PosAccessoryStub extends Binder implements PosAccessory {
	static final String DESCRIPTOR = "com.pos.sdk.accessory.IPosAccessory";

	public static PosAccessory asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		// queryLocalInterface gives an object only for a binder in the same process that attached
		// this descriptor.
		if (iin != null && iin instanceof PosAccessory) {
			return (PosAccessory) iin;
		}
		return new Proxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code == INTERFACE_TRANSACTION) {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		// Codes outside 1 to 5 go to Binder's own handling before any argument is read.
		if (code < 1 || code > 5) {
			return super.onTransact(code, data, reply, flags);
		}
		// Checks the caller's interface token before the three ints are read.
		data.enforceInterface(DESCRIPTOR);
		int arg0 = data.readInt();
		int arg1 = data.readInt();
		int arg2 = data.readInt();
		String model = null;
		switch (code) {
			case 1:
				setValue(arg0, arg1, arg2);
				break;
			case 2:
				// Non-zero means true, matching the 1 or 0 Proxy writes.
				setFlag(arg0, arg1 != 0);
				break;
			case 3:
				setState(arg0 != 0, arg1, arg2);
				break;
			case 4:
				model = getModel();
				break;
			default:
				configure(arg0, arg1, arg2);
				break;
		}
		reply.writeNoException();
		// The string follows writeNoException, the order Proxy's readException then readString
		// expects.
		if (code == 4) {
			reply.writeString(model);
		}
		return true;
	}

	static class Proxy implements PosAccessory {
		private IBinder remote;

		Proxy(IBinder remote) {
			this.remote = remote;
		}

		@Override
		public IBinder asBinder() {
			return remote;
		}

		/**
		 * Every call carries three ints; unused ones are 0.
		 */
		private String call(int code, int arg0, int arg1, int arg2) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeInt(arg0);
				data.writeInt(arg1);
				data.writeInt(arg2);
				remote.transact(code, data, reply, 0);
				reply.readException();
				// Only code 4 reads a string; for the other codes the reply holds just the
				// exception marker.
				return code == 4 ? reply.readString() : null;
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		@Override
		public void setValue(int arg0, int arg1, int arg2) throws RemoteException {
			call(1, arg0, arg1, arg2);
		}

		@Override
		public void setFlag(int arg0, boolean arg1) throws RemoteException {
			call(2, arg0, arg1 ? 1 : 0, 0);
		}

		@Override
		public void setState(boolean on, int interval, int count) throws RemoteException {
			call(3, on ? 1 : 0, interval, count);
		}

		@Override
		public String getModel() throws RemoteException {
			return call(4, 0, 0, 0);
		}

		@Override
		public void configure(int arg0, int arg1, int arg2) throws RemoteException {
			call(5, arg0, arg1, arg2);
		}
	}
}
