/*
 * When the web view starts a download, only its URL is passed on: it is wrapped in a view intent
 * and started through IntentUtils.startActivitySafely, with the browser as context.
 */
package com.tq.shequ.browser;

import android.webkit.DownloadListener;

import com.tq.utils.IntentUtils;

/**
 * Hands a download link to whatever app can view it.
 */
class BrowserDownloadListener implements DownloadListener {
	final TianqueBrowser browser;

	BrowserDownloadListener(TianqueBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		IntentUtils.startActivitySafely(browser, IntentUtils.createViewIntent(url), 0);
	}
}
