/*
 * Stores the context and the AccessoryManager singleton; it has no methods besides the
 * constructor.
 */
package com.tormerix.services;

import android.content.Context;

import com.renletro.accessory2.AccessoryManager;

public class LedService {
	private Context context;
	private AccessoryManager binder;

	public LedService(Context context) {
        this.context = context;

		binder = AccessoryManager.getInstance();
	}

}
