/*
 * Starts card detection on the default PosCardManager and lets CardEventListener report the result
 * through the shared package-private callback, cardManager and listener fields.
 */
package com.tormerix.services;

import android.content.Context;

import com.pos.sdk.card.PosCardManager;
import com.renletro.callback2.ResultCallback;

public class CardService {
	private String label = "";
	private Context context;
    PosCardManager cardManager = PosCardManager.getDefault();
    ResultCallback callback = null;
    private boolean searching = false;
    PosCardManager.EventListener listener = new CardEventListener(this);

	public CardService(Context context) {
		this.context = context;
	}

	/**
	 * Starts a card search; the card type or the error comes to callback.
	 */
	public int searchCard(int timeout, ResultCallback callback) {
		// Set before registering so the first event has a target; a new search replaces the old
		// callback.
		this.callback = callback;
		cardManager.registerListener(listener);
		return cardManager.detectCard(null, timeout);
	}
}
