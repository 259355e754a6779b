package com.renletro.pboc;

import com.tormerix.base.application.BaseApplication;

/**
 * Electronic cash (EC) side of the PBOC flow; PbocService hands it the application before each
 * purchase.
 */
public class EcHelper {
	private static EcHelper instance = new EcHelper();

	private BaseApplication app;

	public static EcHelper getInstance() {
		return instance;
	}

	public void init(BaseApplication app) {
		this.app = app;
	}
}
