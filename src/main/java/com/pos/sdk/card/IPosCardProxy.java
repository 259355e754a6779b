/*
 * Every method builds its request with begin, writes its arguments in a fixed order and hands it
 * to call or callInt, which send it and recycle it. Where a status is returned, the reply starts
 * with that int, followed by any out-parameters, each as a presence int and then the object;
 * methods that read a reply themselves recycle it in a finally block. Codes run from 1 to 19 in
 * the order the methods appear.
 */
package com.pos.sdk.card;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.renletro.bytes.PosByteArray;

import java.util.List;

/**
 * Client side of the card service: each call writes the code and arguments IPosCardStub reads,
 * and reads back the reply in the order the stub writes it.
 */
class IPosCardProxy implements IPosCard {
	/**
	 * Sent as the interface token at the head of every request by begin.
	 */
	private static final String DESCRIPTOR = "com.pos.sdk.card.IPosCard";

	private IBinder remote;

	IPosCardProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	private Parcel begin() {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(DESCRIPTOR);
		return data;
	}

	/**
	 * A null bundle is sent as a single 0; otherwise a 1 precedes the bundle's contents.
	 */
	private static void writeBundle(Parcel data, Bundle bundle) {
		if (bundle != null) {
			data.writeInt(1);
			bundle.writeToParcel(data, 0);
		} else {
			data.writeInt(0);
		}
	}

	/**
	 * Reads the presence int; the object is filled only when that int is non-zero and out was
	 * given, otherwise nothing more is read.
	 */
	private static void readOut(Parcel reply, PosByteArray out) {
		if (reply.readInt() != 0 && out != null) {
			out.readFromParcel(reply);
		}
	}

	/**
	 * Sends the call; the returned reply has passed readException and must be recycled.
	 */
	private Parcel call(int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			// Flags 0 make the transaction synchronous, so the calling thread blocks until the
			// service replies.
			remote.transact(code, data, reply, 0);
			// Rethrows an exception the service wrote into the reply; on that path the reply is
			// recycled before it propagates.
			reply.readException();
		} catch (RemoteException e) {
			reply.recycle();
			throw e;
		} catch (RuntimeException e) {
			reply.recycle();
			throw e;
		} finally {
			// The request is recycled on every path, so callers must not touch data after passing
			// it in.
			data.recycle();
		}
		return reply;
	}

	/**
	 * For calls whose reply is just a status int; the reply is freed once that int is read.
	 */
	private int callInt(int code, Parcel data) throws RemoteException {
		Parcel reply = call(code, data);
		try {
			return reply.readInt();
		} finally {
			reply.recycle();
		}
	}

	@Override
	public void registerListener(IPosCardListener listener) throws RemoteException {
		Parcel data = begin();
		// A null listener is sent as a null binder.
		data.writeStrongBinder(listener != null ? listener.asBinder() : null);
		call(1, data).recycle();
	}

	@Override
	public void unregisterListener(IPosCardListener listener) throws RemoteException {
		Parcel data = begin();
		data.writeStrongBinder(listener != null ? listener.asBinder() : null);
		call(2, data).recycle();
	}

	@Override
	public int open(int cardType, Bundle options, IBinder token) throws RemoteException {
		Parcel data = begin();
		data.writeInt(cardType);
		// The options bundle sits between the card type and the token, so these writes must keep
		// this order.
		writeBundle(data, options);
		data.writeStrongBinder(token);
		return callInt(3, data);
	}

	@Override
	public int close(IBinder token) throws RemoteException {
		Parcel data = begin();
		data.writeStrongBinder(token);
		return callInt(4, data);
	}

	@Override
	public void setParameters(String params) throws RemoteException {
		Parcel data = begin();
		data.writeString(params);
		call(5, data).recycle();
	}

	@Override
	public String getParameters() throws RemoteException {
		// No arguments: the request holds only the interface token.
		Parcel reply = call(6, begin());
		try {
			return reply.readString();
		} finally {
			reply.recycle();
		}
	}

	@Override
	public int getCardInfoList(List list) throws RemoteException {
		Parcel reply = call(7, begin());
		try {
			int result = reply.readInt();
			// After the status, fills the caller's list with PosCardInfo objects read through its
			// CREATOR.
			reply.readTypedList(list, PosCardInfo.CREATOR);
			return result;
		} finally {
			reply.recycle();
		}
	}

	@Override
	public int getCardInfo(int index, PosCardInfo info) throws RemoteException {
		Parcel data = begin();
		data.writeInt(index);
		Parcel reply = call(8, data);
		try {
			int result = reply.readInt();
			// A 0 here means no card info followed, and info keeps its old contents.
			if (reply.readInt() != 0 && info != null) {
				info.readFromParcel(reply);
			}
			return result;
		} finally {
			reply.recycle();
		}
	}

	@Override
	public int detectCard(Bundle params, int time) throws RemoteException {
		Parcel data = begin();
		writeBundle(data, params);
		data.writeInt(time);
		return callInt(9, data);
	}

	@Override
	public int switchCard(int cardType, Bundle params) throws RemoteException {
		Parcel data = begin();
		data.writeInt(cardType);
		writeBundle(data, params);
		return callInt(10, data);
	}

	@Override
	public int resetCard() throws RemoteException {
		return callInt(11, begin());
	}

	@Override
	public int removeCard(Bundle options) throws RemoteException {
		Parcel data = begin();
		writeBundle(data, options);
		return callInt(12, data);
	}

	@Override
	public int transmitApduToCard(byte[] apduCommand, PosByteArray response, PosByteArray responseLen)
			throws RemoteException {
		Parcel data = begin();
		data.writeByteArray(apduCommand);
		Parcel reply = call(13, data);
		try {
			int result = reply.readInt();
			// response and responseLen each come as their own presence int and object, in that
			// order after the status.
			readOut(reply, response);
			readOut(reply, responseLen);
			return result;
		} finally {
			reply.recycle();
		}
	}

	@Override
	public int M1CardKeyAuth(int keyType, int block, byte[] key, byte[] uid) throws RemoteException {
		Parcel data = begin();
		data.writeInt(keyType);
		data.writeInt(block);
		data.writeByteArray(key);
		data.writeByteArray(uid);
		return callInt(14, data);
	}

	@Override
	public int M1CardReadBlock(int block, PosByteArray out) throws RemoteException {
		Parcel data = begin();
		data.writeInt(block);
		Parcel reply = call(15, data);
		try {
			int result = reply.readInt();
			readOut(reply, out);
			return result;
		} finally {
			reply.recycle();
		}
	}

	@Override
	public int M1CardWriteBlock(int block, byte[] value) throws RemoteException {
		Parcel data = begin();
		data.writeInt(block);
		data.writeByteArray(value);
		return callInt(16, data);
	}

	@Override
	public int M1CardOperateBlock(int op, int block, int value, int target) throws RemoteException {
		Parcel data = begin();
		data.writeInt(op);
		data.writeInt(block);
		data.writeInt(value);
		data.writeInt(target);
		return callInt(17, data);
	}

	@Override
	public int SidCardGetSidInfo(PosByteArray sidInfo) throws RemoteException {
		// Takes no arguments; the SID data comes back through sidInfo after the status.
		Parcel reply = call(18, begin());
		try {
			int result = reply.readInt();
			readOut(reply, sidInfo);
			return result;
		} finally {
			reply.recycle();
		}
	}

	@Override
	public int SidCardTransmitCmd(byte[] cmd, PosByteArray output) throws RemoteException {
		Parcel data = begin();
		data.writeByteArray(cmd);
		Parcel reply = call(19, data);
		try {
			int result = reply.readInt();
			readOut(reply, output);
			return result;
		} finally {
			reply.recycle();
		}
	}
}
