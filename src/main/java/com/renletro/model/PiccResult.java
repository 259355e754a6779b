package com.renletro.model;

import android.content.Intent;

/**
 * A contactless card activated for the short flow (card type 260).
 */
public class PiccResult extends CardResult {

	public PiccResult(Intent intent) {
		super(intent);
		setCardType(260);
	}
}
