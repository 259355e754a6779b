package com.renletro.transaction;

import android.content.Context;

/**
 * The terminal the application runs on.
 */
public class Terminal {

	public Terminal(Context context) {
	}
}
