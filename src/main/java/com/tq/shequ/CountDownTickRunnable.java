/*
 * Runnable posted by WelcomeActivity's handler that runs one countdown tick through
 * updateCountDown.
 */
package com.tq.shequ;

class CountDownTickRunnable implements Runnable {
	final WelcomeActivity activity;

	CountDownTickRunnable(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.updateCountDown();
	}
}
