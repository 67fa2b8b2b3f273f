/*
 * Hides the progress bar once its fade-out animation ends, so the bar stays visible while it
 * fades.
 */
package com.tq.shequ.browser;

import android.view.View;
import android.view.animation.Animation;

class ProgressHideListener implements Animation.AnimationListener {

	final TianqueBrowser browser;

	ProgressHideListener(TianqueBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		browser.progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
