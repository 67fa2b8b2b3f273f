/*
 * Key listener for the WebView that returns false for every key, so the WebView handles keys
 * itself.
 */
package com.tq.shequ.browser;

import android.view.KeyEvent;
import android.view.View;

class IgnoreKeyListener implements View.OnKeyListener {

	final TianqueBrowser browser;

	IgnoreKeyListener(TianqueBrowser browser) {
		this.browser = browser;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}
}
