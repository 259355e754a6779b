package com.pos.sdk.card;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.renletro.bytes.PosByteArray;

import java.util.List;

/**
 * Card reader service reached over Binder. Most calls return an int status code and fill the
 * PosByteArray or PosCardInfo arguments they are given.
 */
public abstract interface IPosCard extends IInterface {

	public abstract void registerListener(IPosCardListener paramIPosCardListener)
			throws RemoteException;

	public abstract void unregisterListener(
			IPosCardListener paramIPosCardListener) throws RemoteException;

	/**
	 * The IBinder passed here is the one close() expects to receive later.
	 */
	public abstract int open(int paramInt, Bundle paramBundle,
			IBinder paramIBinder) throws RemoteException;

	public abstract int close(IBinder paramIBinder) throws RemoteException;

	public abstract void setParameters(String paramString)
			throws RemoteException;

	public abstract String getParameters() throws RemoteException;

	public abstract int getCardInfoList(List paramList) throws RemoteException;

	public abstract int getCardInfo(int paramInt, PosCardInfo paramPosCardInfo)
			throws RemoteException;

	/**
	 * The Bundle is sent before the time value, so the stub reads it in that order.
	 */
	public abstract int detectCard(Bundle params, int time)
			throws RemoteException;

	public abstract int switchCard(int paramInt, Bundle paramBundle)
			throws RemoteException;

	public abstract int resetCard() throws RemoteException;

	public abstract int removeCard(Bundle options) throws RemoteException;

	/**
	 * response receives the reply bytes and responseLen receives their length. Both are filled on
	 * the service side and sent back.
	 */
	public abstract int transmitApduToCard(byte[] apduCommand,
			PosByteArray response, PosByteArray responseLen)
			throws RemoteException;

	public abstract int M1CardKeyAuth(int paramInt1, int paramInt2,
			byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
			throws RemoteException;

	public abstract int M1CardReadBlock(int paramInt,
			PosByteArray paramPosByteArray) throws RemoteException;

	public abstract int M1CardWriteBlock(int paramInt,
			byte[] paramArrayOfByte) throws RemoteException;

	public abstract int M1CardOperateBlock(int paramInt1, int paramInt2,
			int paramInt3, int paramInt4) throws RemoteException;

	public abstract int SidCardGetSidInfo(PosByteArray sidInfo)
			throws RemoteException;

	public abstract int SidCardTransmitCmd(byte[] cmd, PosByteArray output)
			throws RemoteException;
}
