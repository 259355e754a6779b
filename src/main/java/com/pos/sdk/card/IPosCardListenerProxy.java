/*
 * Each callback writes the interface token and its ints into a fresh parcel and sends it one-way,
 * so the caller does not wait for the client to handle the event.
 */
package com.pos.sdk.card;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Sends listener callbacks as one-way transactions with the codes IPosCardListenerStub reads.
 */
class IPosCardListenerProxy implements IPosCardListener {
	private IBinder remote;

	IPosCardListenerProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public void onInfo(int what, int extra) throws RemoteException {
		send(1, what, extra, true);
	}

	@Override
	public void onError(int what, int extra) throws RemoteException {
		send(2, what, extra, true);
	}

	@Override
	public void onCardDetected(int cardType) throws RemoteException {
		// Only the card type is written; the 0 is dropped because two is false.
		send(3, cardType, 0, false);
	}

	private void send(int code, int arg0, int arg1, boolean two) throws RemoteException {
		Parcel data = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.pos.sdk.card.IPosCardListener");
			data.writeInt(arg0);
			if (two) {
				data.writeInt(arg1);
			}
			// With FLAG_ONEWAY no reply parcel is passed or read.
			remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
		} finally {
			data.recycle();
		}
	}
}
