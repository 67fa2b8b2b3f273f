/*
 * Aborts the pending authentication request when the dialog is cancelled without a button press,
 * such as by the back key.
 */
package com.tq.shequ.browser;

import android.content.DialogInterface;

class AuthDismissListener implements DialogInterface.OnCancelListener {

	private final AuthCallback callback;

	AuthDismissListener(AuthCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (callback != null) {
			callback.cancel();
		}
	}
}
