/*
 * Hides the refresh button while a page loads and shows it when loading finishes. Answers HTTP
 * authentication requests with credentials the WebView has saved, or asks through the browser's
 * dialog when none are saved.
 */
package com.tq.shequ.browser;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class BrowserWebViewClient extends WebViewClient {

	final TianqueBrowser browser;

	BrowserWebViewClient(TianqueBrowser browser) {
		super();
		this.browser = browser;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		browser.refreshButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		browser.refreshButton.setVisibility(View.GONE);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		String name = null;
		String password = null;
		// Saved credentials are looked up only when the handler allows it; the lookup yields a
		// username and password pair.
		if (handler.useHttpAuthUsernamePassword() && view != null) {
			String[] pair = view.getHttpAuthUsernamePassword(host, realm);
			if (pair != null && pair.length == 2) {
				name = pair[0];
				password = pair[1];
			}
		}
		// A missing name or password opens the dialog prefilled with whatever was found, with the
		// default title and username focus.
		if (name == null || password == null) {
			browser.showAuthDialog(handler, host, realm, null, name, password, 0);
		} else {
			handler.proceed(name, password);
		}
	}
}
