/*
 * Aborts the pending authentication request when the dialog's cancel button is pressed; a null
 * callback makes it a no-op.
 */
package com.tq.shequ.browser;

import android.content.DialogInterface;

class AuthNegativeListener implements DialogInterface.OnClickListener {

	private final AuthCallback callback;

	AuthNegativeListener(AuthCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (callback != null) {
			callback.cancel();
		}
	}
}
