package com.renletro.model;

import android.content.Intent;

/**
 * A detected card's type (259 IC, 260 contactless, 258 magnetic) as the extra "cardType" of the
 * intent it wraps.
 */
public class CardResult {
	protected final Intent intent;

	public CardResult(Intent intent) {
		this.intent = intent;
	}

	public void setCardType(int cardType) {
		intent.putExtra("cardType", cardType);
	}

	public Intent toIntent() {
		return intent;
	}
}
