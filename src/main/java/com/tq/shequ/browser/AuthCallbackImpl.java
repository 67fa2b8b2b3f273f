/*
 * Ties a pending WebView HTTP authentication request to the dialog's answer, remembering accepted
 * credentials per host and realm.
 */
package com.tq.shequ.browser;

import android.webkit.HttpAuthHandler;

class AuthCallbackImpl implements AuthCallback {

	final TianqueBrowser browser;
	private final HttpAuthHandler handler;
	private final String host;
	private final String realm;

	AuthCallbackImpl(TianqueBrowser browser, String host, String realm, HttpAuthHandler handler) {
		this.browser = browser;
		this.host = host;
		this.realm = realm;
		this.handler = handler;
	}

	@Override
	public void cancel() {
		handler.cancel();
	}

	@Override
	public void proceed(String name, String password) {
		// Saving first lets a later request for the same host and realm proceed without asking.
		browser.webView.setHttpAuthUsernamePassword(host, realm, name, password);
		handler.proceed(name, password);
	}
}
