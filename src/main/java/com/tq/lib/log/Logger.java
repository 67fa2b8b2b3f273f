package com.tq.lib.log;

import android.util.Log;

/**
 * Logging.
 */
public final class Logger {

	private static final String TAG = "shequ";

	private Logger() {
	}

	/** Logs the throwable with its stack trace; never rethrows. */
	public static void logException(Throwable e) {
		Log.w(TAG, String.valueOf(e), e);
	}
}
