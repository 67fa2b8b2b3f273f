package com.tq.shequ.view;

import android.view.View;

class CountDownTickTask implements Runnable {
	final CountDownButton button;

	CountDownTickTask(CountDownButton button) {
		this.button = button;
	}

	public void run() {
		// The tick is skipped while the button is not visible, and tried again a second later.
		if (this.button.getVisibility() == View.VISIBLE)
			this.button.updateCountDown();
		else
			this.button.postDelayed(this, 1000L);
	}
}
