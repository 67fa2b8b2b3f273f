/*
 * Handles the dialog's sign-in button by reading both typed fields and passing them to the
 * callback.
 */
package com.tq.shequ.browser;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.tq.shequ.R;

class AuthConfirmListener implements DialogInterface.OnClickListener {

	private final View dialogView;
	private final AuthCallback callback;

	AuthConfirmListener(View dialogView, AuthCallback callback) {
		this.dialogView = dialogView;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Read at click time, so the values are whatever was typed or prefilled.
		EditText editText = (EditText) dialogView.findViewById(R.id.username_edit);
		String name = editText.getText().toString();
		editText = (EditText) dialogView.findViewById(R.id.password_edit);
		String password = editText.getText().toString();
		if (callback != null) {
			callback.proceed(name, password);
		}
	}
}
