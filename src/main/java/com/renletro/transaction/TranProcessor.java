package com.renletro.transaction;

import android.content.Context;

/**
 * The application's transaction processor.
 */
public class TranProcessor {

	public TranProcessor(Context context) {
	}
}
