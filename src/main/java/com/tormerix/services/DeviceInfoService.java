/*
 * Only stores the context passed to it; it has no methods.
 */
package com.tormerix.services;

import android.content.Context;

public class DeviceInfoService {
	private Context context;	

	public DeviceInfoService(Context context) {
		this.context = context;
	}
}
