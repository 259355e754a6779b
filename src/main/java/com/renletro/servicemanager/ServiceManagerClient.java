/*
 * Singleton that looks up the service manager binder by name on each query and reports whether the
 * remote side is open.
 */
package com.renletro.servicemanager;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.renletro.config.SysConfig;

public class ServiceManagerClient {
	private static final boolean logEnabled = SysConfig.debugEnabled;

	private static ServiceManagerClient instance = new ServiceManagerClient();

	private ServiceManagerClient() {
	}

	public static ServiceManagerClient getInstance() {
		return instance;
	}

	/**
	 * Looking up on every call means a restarted service is found again; getService returns null
	 * when no service is registered under the name, and asInterface passes that null on.
	 */
	private IPosServiceManager getPosServiceManager() {
		final IBinder binder = ServiceManager
				.getService("com.pos.service.servicemanager");
		return PosServiceManagerStub.asInterface(binder);
	}

	/**
	 * Reports isOpen, not isReady; a RemoteException or an unregistered service yields false.
	 */
	public boolean isRemoteReady() {
		boolean result = false;
		try {
			IPosServiceManager mgr = getPosServiceManager();
			result = mgr != null && mgr.isOpen();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return result;
	}
}
