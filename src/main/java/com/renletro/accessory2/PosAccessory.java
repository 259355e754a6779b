package com.renletro.accessory2;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the accessory service "com.pos.service.accessory" (beeper, LED); codes in
 * PosAccessoryStub.
 */
public interface PosAccessory extends IInterface {
	public void setValue(int arg0, int arg1, int arg2) throws RemoteException;

	public void setFlag(int arg0, boolean arg1) throws RemoteException;

	/**
	 * on travels as 1 or 0. interval and count pass through unchanged.
	 */
	public void setState(boolean on, int interval, int count) throws RemoteException;

	/**
	 * The only call whose reply carries a value (code 4).
	 */
	public String getModel() throws RemoteException;

	public void configure(int arg0, int arg1, int arg2) throws RemoteException;
}
