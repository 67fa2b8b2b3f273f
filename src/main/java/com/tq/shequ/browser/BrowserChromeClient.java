/*
 * Drives the browser's progress bar from page load progress and signals load completion to the
 * activity.
 */
package com.tq.shequ.browser;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class BrowserChromeClient extends WebChromeClient {

	final TianqueBrowser browser;

	BrowserChromeClient(TianqueBrowser browser) {
		super();
		this.browser = browser;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Above 50 shows as full, so 30 stays 30 and 60 shows 100; only a real 100 hides the bar.
		int progress = newProgress > 50 ? 100 : newProgress;
		if (browser.progressBar.getVisibility() == View.GONE) {
			browser.showProgress();
		}
		browser.progressBar.setProgress(progress);
		if (newProgress == 100) {
			browser.hideProgress();
			browser.onLoadComplete();
		}
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
	}
}
