/*
 * Callback for a data transfer that reports progress, the range being sent, whole data, chunks
 * with a flag saying whether more follow, and completion; each method may throw RemoteException.
 */
package com.renletro.remote;

import android.os.RemoteException;

public interface DataCallback {
	public void onProgress(int progress) throws RemoteException;

	public void onRange(int start, int blocksize) throws RemoteException;

	public void onData(byte[] bytes) throws RemoteException;

	public void onChunk(byte[] bytes,boolean hasMore) throws RemoteException;

	public void onFinish() throws RemoteException;
}
