/*
 * Drives a card transaction. startPboc copies an Intent's request into BaseApplication's current
 * transaction, registers the callback with ResultNotifier and asks ComService to detect cards.
 * selectApplication hands the chosen application to PbocCore, and stop closes the card manager,
 * the device and the session.
 */
package com.tormerix.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.tormerix.base.application.BaseApplication;
import com.pos.sdk.card.PosCardManager;
import com.renletro.transaction.TranRequest;
import com.renletro.service.ComService;
import com.renletro.pboc.EcHelper;
import com.renletro.pboc.PbocCore;
import com.renletro.service.ResultNotifier;
import com.renletro.util.SessionUtil;
import com.renletro.log2.Logger;
import com.renletro.remote.ServiceCallback;

public class PbocService {
	private Context context;

	private PbocCore pbocCore = PbocCore.getInstance();
	private EcHelper ecHelper = EcHelper.getInstance();
	private ComService transactionHelper = ComService.getInstance();
	/**
	 * Read when the service is built, so BaseApplication must already have set its instance.
	 */
	private BaseApplication app = BaseApplication.getApp();
	private boolean zeroAmount = false;

	public PbocService(Context context) {
		Logger.logInfo(this.getClass(), "获取一次PBOC_SERVICE！！！");
		this.context = context;
	}
	public void stop() throws Exception {
		PosCardManager.getDefault().close();
		transactionHelper.closeDevice();
		SessionUtil.stop();
	}
	public void selectApplication(int appIdx) throws Exception {
		if(app.CardType == 258) {
			throw new Exception("磁条卡流程直接不需要走selectApplication接口，请直接联机");
		}
		Logger.logError(this.getClass(), "selectApplication " + appIdx);
		// The index is decremented first, so a 1-based choice such as 1 becomes 0.
		pbocCore.setApplicationIndex(--appIdx);
		pbocCore.getHandler().sendEmptyMessage(2);
	}

	@SuppressLint("NewApi")
	public void startPboc(int traceno, Intent cardinfo, ServiceCallback callback) throws Exception {
		SessionUtil.start();
		TranRequest tranRequest = new TranRequest(cardinfo);
		Logger.logError(this.getClass(), ">>PBOC开始金额为 " + tranRequest.getAmount());
		ResultNotifier.getInstance().setListener(callback);

		ecHelper.init(app);
		app.mCurrTran.setType(traceno);
		app.mCurrTran.setAmount(String.valueOf(tranRequest.getAmount()));
		app.mCurrTran.setData(tranRequest);
		Logger.logError(this.getClass(), ">>是否支持EC交易 " + tranRequest.isEcSupported());
		app.mCurrTran.setEcEnabled(tranRequest.isEcSupported());
		Logger.logError(this.getClass(), "PBOC开始金额为 " + app.mCurrTran.getAmount());
		// zeroAmount is true for a null, empty or non-positive amount, e.g. "0" gives true and
		// "100" false; a string that Integer.parseInt rejects throws out of startPboc.
		if(app.mCurrTran.getAmount() == null || app.mCurrTran.getAmount().isEmpty() || Integer.parseInt(app.mCurrTran.getAmount()) <= 0) {
			zeroAmount = true;
		} else {
			zeroAmount = false;
		}
		// Clears the static detecting flag and closes the default card manager before detection
		// starts.
		ComService.detecting = false;
		PosCardManager.getDefault().close();
		transactionHelper.detectCards();//检测是否有卡
	}

}
