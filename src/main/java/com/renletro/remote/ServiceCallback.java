/*
 * Callback set for a service's events: readiness and stopping, request results and messages,
 * status and state changes, server list updates, errors, and push, download, upload and cancel
 * notices, most of which carry an Intent. Every method may throw RemoteException.
 */
package com.renletro.remote;

import android.content.Intent;
import android.os.RemoteException;

import java.util.List;

public interface ServiceCallback {
	public void notifyReady() throws RemoteException;

	public void onResult(int requestCode, Intent data) throws RemoteException;

	public void onMessage(Intent data) throws RemoteException;

	public void onStatus(String action, String uuid) throws RemoteException;

	public void onListUpdate(List servers) throws RemoteException;

	public void onStateChanged(boolean ready, int error) throws RemoteException;

	public void notifyStopped() throws RemoteException;

	public void onError(int error, Intent data) throws RemoteException;

	public void onPush(Intent data) throws RemoteException;

	public void onDownload(Intent data) throws RemoteException;

	public void onUpload(Intent data) throws RemoteException;

	public void onCancel(Intent data) throws RemoteException;
}
