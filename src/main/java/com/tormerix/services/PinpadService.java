package com.tormerix.services;

import android.content.Context;

import com.tormerix.base.application.BaseApplication;
import com.renletro.util.InputBuffer;
import com.renletro.util.SessionUtil;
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
     * Lets only the first keyboard-show event of an input reach the caller; startInput resets it.
     */
    boolean inputDone = false;

    public PinpadService(Context context) {
        this.context = context;
        // Input is limited to 10 characters.
        inputBuffer.setMaxLength(10);

		Logger.logInfo(this.getClass(),"获取PinpadBinder");

    }

    /**
     * Listens to the PIN pad; key presses and the PIN block come to callback.
     */
    public void startInput(DataCallback callback) {
        listener = callback;
        inputDone = false;
        SessionUtil.start();
        keyboard.registerListener(keyListener);
    }
}
