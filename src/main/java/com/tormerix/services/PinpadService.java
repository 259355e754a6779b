package com.tormerix.services;

import android.content.Context;

import com.tormerix.base.application.BaseApplication;
import com.renletro.util.InputBuffer;
import com.renletro.log2.Logger;
import com.renletro.security.PosSecurityManager;
import com.renletro.remote.DataCallback;

public class PinpadService {
    private Context context;
    private InputBuffer inputBuffer = new InputBuffer();
    DataCallback listener = null;
    PosSecurityManager keyboard = PosSecurityManager.getInstance();
    BaseApplication app = BaseApplication.getApp();
    PinpadKeyListener keyListener = new PinpadKeyListener(this);
	int inputLength = 0;
    /**
     * Lets only the first keyboard-show event reach the caller; nothing here resets it.
     */
    boolean inputDone = false;

    public PinpadService(Context context) {
        this.context = context;
        // Input is limited to 10 characters.
        inputBuffer.setMaxLength(10);

		Logger.logInfo(this.getClass(),"获取PinpadBinder");

    }
}
