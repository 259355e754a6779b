/*
 * Routes barcode-scanner results to a BarcodeListener by registering a BarcodeResultReceiver on
 * the given Context.
 */
package com.tormerix.services;

import android.content.Context;
import android.content.IntentFilter;

import com.renletro.remote.BarcodeListener;
import com.renletro.remote.RemoteConfig;

public class PosConfig {

	private RemoteConfig settings = null;

	/**
	 * Holds the receiver registered by the latest scan call; each call replaces it with a new one.
	 */
	private BarcodeResultReceiver helper = null;

	private Context context;

	public PosConfig(Context context) {
		this.context = context;
	}

	/**
	 * Hands the scanner's next result broadcast ("BarcodeResultAction", extra "code") to listener.
	 */
	public void scan(BarcodeListener listener) {
		helper = new BarcodeResultReceiver(context, listener);
		context.registerReceiver(helper, new IntentFilter("BarcodeResultAction"));
	}

}
