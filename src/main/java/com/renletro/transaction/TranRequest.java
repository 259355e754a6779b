package com.renletro.transaction;

import android.content.Intent;

/**
 * The caller's purchase request as PbocService.startPboc receives it: extra "amount" (long, in
 * fen) and extra "ecSupported" (boolean, electronic cash allowed).
 */
public class TranRequest {
	private long amount;
	private boolean ecSupported;

	public TranRequest(Intent intent) {
		if (intent != null) {
			amount = intent.getLongExtra("amount", 0);
			ecSupported = intent.getBooleanExtra("ecSupported", false);
		}
	}

	public long getAmount() {
		return amount;
	}

	public boolean isEcSupported() {
		return ecSupported;
	}
}
