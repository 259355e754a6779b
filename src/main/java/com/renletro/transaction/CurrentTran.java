package com.renletro.transaction;

import android.content.Context;

/**
 * The transaction in progress: amount, type, card found, and which card kinds it accepts.
 */
public class CurrentTran {

	private String amount;
	private int tranType;
	private boolean ecEnabled;
	private int cardType;
	private String cardNo;
	private TranRequest data;
	private CardConfig cardConfig = new CardConfig();
	/** The terminal transaction attributes (tag 9F66) given for this transaction, or null. */
	public byte[] termTransAttr;

	public CurrentTran(Context context) {
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAmount() {
		return amount;
	}

	/** The transaction type, read back by getTranType (258 to 282). */
	public void setType(int type) {
		this.tranType = type;
	}

	public int getTranType() {
		return tranType;
	}

	public void setEcEnabled(boolean ecEnabled) {
		this.ecEnabled = ecEnabled;
	}

	public boolean isEcEnabled() {
		return ecEnabled;
	}

	/** 259 IC card, 260 contactless, as BaseApplication.CardType. */
	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public int getCardType() {
		return cardType;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardNo() {
		return cardNo;
	}

	/** The caller's request for this transaction (PbocService.startPboc). */
	public void setData(TranRequest data) {
		this.data = data;
	}

	/** The contactless flow's parameters: the caller's request, null before one is set. */
	public TranRequest getFlowParams() {
		return data;
	}

	public CardConfig getCardConfig() {
		return cardConfig;
	}

	public boolean hasTermTransAttr() {
		return termTransAttr != null;
	}

	/** The card kinds card detection looks for; all by default. */
	public static class CardConfig {
		public boolean magCard = true;
		public boolean icCard = true;
		public boolean rfCard = true;

		public boolean isMagCardUsed() {
			return magCard;
		}

		public boolean isICCardUsed() {
			return icCard;
		}

		public boolean isRFCardUsed() {
			return rfCard;
		}
	}
}
