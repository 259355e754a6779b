package com.renletro.display;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's metrics, read once when the application starts.
 */
public class ScreenSize {

	/**
	 * Null until loadMetrics runs, so any read before that gets null.
	 */
	public static DisplayMetrics metrics;

	public static void loadMetrics(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}
}
