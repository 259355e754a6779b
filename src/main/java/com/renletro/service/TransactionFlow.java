package com.renletro.service;

import com.renletro.emvcore.EmvCoreManager;
import com.renletro.pboc.PbocCore;
import com.renletro.transaction.TranRequest;
import com.tormerix.base.application.BaseApplication;

/**
 * The contactless (PICC) side of a transaction: activates the card for the short flow, or runs
 * the full PBOC purchase on it with the transaction's flow parameters.
 */
public class TransactionFlow {
	private static TransactionFlow instance = new TransactionFlow();

	private BaseApplication app;
	private TranRequest flowParams;

	public static TransactionFlow getInstance() {
		return instance;
	}

	public void init(BaseApplication app) {
		this.app = app;
	}

	/**
	 * Powers the contactless card in the field (mode 4); 0 when it answers, -1 otherwise.
	 */
	public int activateRfCard() {
		EmvCoreManager emv = EmvCoreManager.getInstance();
		emv.setTerminalMode(4);
		return emv.getLastResult() == 1 ? 0 : -1;
	}

	public void setFlowParams(TranRequest flowParams) {
		this.flowParams = flowParams;
	}

	public void startFlow() {
		PbocCore.getInstance().startTransaction(app, 2);
	}
}
