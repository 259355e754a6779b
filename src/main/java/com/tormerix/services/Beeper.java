/*
 * Wraps the AccessoryManager singleton for beeping and, when built, stores the accessory version
 * in BaseApplication.spVersion.
 */
package com.tormerix.services;

import android.content.Context;
import android.os.RemoteException;

import com.tormerix.base.application.BaseApplication;
import com.renletro.accessory2.AccessoryManager;
import com.renletro.log2.Logger;

public class Beeper {
	private AccessoryManager binder;

	public Beeper(Context context) {
		Logger.logError(this.getClass(),"获取BeeperBinder");
		binder = AccessoryManager.getInstance();
		// BaseApplication's instance must already be set here.
		BaseApplication.getInstance().spVersion = AccessoryManager.getInstance().getVersion();
        Logger.logError(this.getClass(),"spVersion = "+BaseApplication.getInstance().spVersion);
	}

	public void beep(int count, int interval, int reserved) throws RemoteException {
		Logger.logError(this.getClass(),"beep");
		// setMode takes interval before count.
		binder.setMode(true, interval, count);
	}
}
