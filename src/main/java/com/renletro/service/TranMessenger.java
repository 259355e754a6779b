package com.renletro.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renletro.pboc.PbocCore;

/**
 * Carries ComService's "card found" to the PBOC flow on the main looper: message 1 starts the
 * contact (chip card) purchase.
 */
public class TranMessenger {
	private static TranMessenger instance = new TranMessenger();

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				PbocCore.getInstance().startTransaction(ComService.app, 1);
			}
		}
	};

	public static TranMessenger getInstance() {
		return instance;
	}

	public Handler getHandler() {
		return handler;
	}
}
