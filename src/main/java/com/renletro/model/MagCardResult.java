package com.renletro.model;

import android.content.Intent;

/**
 * A swiped card's data as intent extras: "trackFlags" (track 2 read, track 3 read), "track2",
 * "track3", "tracks" (tracks 1 to 3), "expiryDate", "serviceCode", "cardNumber",
 * "maskedCardNumber".
 */
public class MagCardResult extends CardResult {

	public MagCardResult(Intent intent) {
		super(intent);
		setCardType(258);
	}

	public void setTrackFlags(boolean[] flags) {
		intent.putExtra("trackFlags", flags);
	}

	public void setTrack2(String track2) {
		intent.putExtra("track2", track2);
	}

	public void setTrack3(String track3) {
		intent.putExtra("track3", track3);
	}

	public void setTracks(String[] tracks) {
		intent.putExtra("tracks", tracks);
	}

	public void setExpiryDate(String date) {
		intent.putExtra("expiryDate", date);
	}

	public void setServiceCode(String code) {
		intent.putExtra("serviceCode", code);
	}

	public void setCardNumber(String number) {
		intent.putExtra("cardNumber", number);
	}

	public void setMaskedCardNumber(String number) {
		intent.putExtra("maskedCardNumber", number);
	}
}
