package com.renletro.remote;

import android.os.RemoteException;

/**
 * Receives a scan result from BarcodeResultReceiver: the code, or onFinish when the scan ended
 * without one.
 */
public interface BarcodeListener {
	public void onBarcode(String code) throws RemoteException;

	public void onFinish() throws RemoteException;
}
