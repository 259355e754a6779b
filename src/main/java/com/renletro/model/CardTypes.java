package com.renletro.model;

/**
 * Kinds of card found for the current transaction, as CurrentTran.setCardType and
 * BaseApplication.CardType hold them.
 */
public class CardTypes {
	public static final int ICC = 259;
	public static final int PICC = 260;
}
