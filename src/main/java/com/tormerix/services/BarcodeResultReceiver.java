/*
 * Delivers one scan result from a broadcast's code extra to a BarcodeListener, then unregisters
 * itself and calls UsageCounter.release.
 */
package com.tormerix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.renletro.log2.Logger;
import com.renletro.remote.BarcodeListener;

public class BarcodeResultReceiver extends BroadcastReceiver {

	private Context context;
	private BarcodeListener listener;

	BarcodeResultReceiver(Context context, BarcodeListener listener) {
		this.context = context;
		this.listener = listener;
	}


    @Override
	public void onReceive(Context context, Intent intent) {
		Logger.logError(this.getClass(),"进入BarcodeBroadcastReceiver");
		Logger.logError(this.getClass(),"接收广播BarcodeResultAction");
        String code = intent.getStringExtra("code");
		Logger.logError(this.getClass(),code);
		// Unregisters through the context given at construction, not the one passed in, so it must
		// have been registered on that context.
		this.context.unregisterReceiver(this);
		try {
				// A null or empty code goes to onFinish instead of onBarcode.
				if (code != null && !code.equals("")) {
					Logger.logError(this.getClass(),"回调扫描结果给上层");
					listener.onBarcode(code);
				} else {
					Logger.logError(this.getClass(),"onFinish");
					listener.onFinish();
				}
			} catch (RemoteException e) {
			e.printStackTrace();
		}
		UsageCounter.release();
	}
}
