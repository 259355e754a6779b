package com.tormerix.services;

import android.content.Context;

import com.renletro.remote.RemoteConfig;

/**
 * Holds the Context it is built with. The settings and helper fields start as null.
 */
public class PosConfig {

	private RemoteConfig settings = null;

	private BarcodeResultReceiver helper = null;

	private Context context;

	public PosConfig(Context context) {
		this.context = context;
	}

}
