/*
 * Reports an operation's outcome: either an error code with a message, or completion.
 */
package com.renletro.remote;

import android.os.RemoteException;

public interface StatusCallback{
	public void onFailure(int error,String message) throws RemoteException;
	public void onComplete()throws RemoteException;
}
