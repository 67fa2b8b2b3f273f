package com.tq.shequ;

/**
 * Fallback posted 1 s after WelcomeActivity starts. It does nothing once an ad countdown is
 * running.
 */
class SkipCountDownRunnable implements Runnable {
	final WelcomeActivity activity;

	SkipCountDownRunnable(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Only moves on when no ad countdown has been started yet
		if (activity.startTime <= 0L) {
			activity.jumpToNextPage();
		}
	}
}
