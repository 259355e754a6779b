/*
 * Declares the Binder interface of a card-reader service. A caller registers an IPosCardListener
 * for events and opens the reader for a card type with a client token. It can then detect, switch,
 * reset or remove cards, and exchange APDUs and M1 and SID card commands. Each call returns an int
 * status, and data comes back through out-parameters that IPosCardStub creates fresh, lets the
 * implementation fill and writes back. The stub's transaction codes 1 to 19 follow the order of
 * the methods declared here.
 */
package com.pos.sdk.card;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.renletro.bytes.PosByteArray;

import java.util.List;

public abstract interface IPosCard extends IInterface {

	public abstract void registerListener(IPosCardListener listener)
			throws RemoteException;

	public abstract void unregisterListener(
			IPosCardListener listener) throws RemoteException;

	public abstract int open(int cardType, Bundle options,
			IBinder token) throws RemoteException;

	public abstract int close(IBinder token) throws RemoteException;

	public abstract void setParameters(String params)
			throws RemoteException;

	public abstract String getParameters() throws RemoteException;

	/**
	 * On the service side list starts empty, and it is sent back as a typed list after the status.
	 */
	public abstract int getCardInfoList(List list) throws RemoteException;

	public abstract int getCardInfo(int index, PosCardInfo info)
			throws RemoteException;

	public abstract int detectCard(Bundle params, int time)
			throws RemoteException;

	public abstract int switchCard(int cardType, Bundle params)
			throws RemoteException;

	public abstract int resetCard() throws RemoteException;

	public abstract int removeCard(Bundle options) throws RemoteException;

	public abstract int transmitApduToCard(byte[] apduCommand,
			PosByteArray response, PosByteArray responseLen)
			throws RemoteException;

	public abstract int M1CardKeyAuth(int keyType, int block,
			byte[] key, byte[] uid)
			throws RemoteException;

	public abstract int M1CardReadBlock(int block,
			PosByteArray out) throws RemoteException;

	public abstract int M1CardWriteBlock(int block,
			byte[] value) throws RemoteException;

	public abstract int M1CardOperateBlock(int op, int block,
			int value, int target) throws RemoteException;

	public abstract int SidCardGetSidInfo(PosByteArray sidInfo)
			throws RemoteException;

	public abstract int SidCardTransmitCmd(byte[] cmd, PosByteArray output)
			throws RemoteException;
}
