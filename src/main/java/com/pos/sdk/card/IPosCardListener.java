package com.pos.sdk.card;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callbacks the card service sends to a client; IPosCardListenerStub maps codes 1, 2 and 3 to
 * onInfo, onError and onCardDetected.
 */
public interface IPosCardListener extends IInterface {
	/**
	 * Sent one-way: a proxy call returns without waiting for the listener to run.
	 */
	public void onInfo(int what, int extra) throws RemoteException;

	public void onError(int what, int extra) throws RemoteException;

	public void onCardDetected(int cardType) throws RemoteException;
}
