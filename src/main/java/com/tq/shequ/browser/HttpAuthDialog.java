/*
 * Builds and shows the HTTP sign-in dialog. Its sign-in button, its cancel button and cancelling
 * the dialog all report to the one callback, so the user's choice reaches the pending request.
 */
package com.tq.shequ.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.tq.shequ.R;

public class HttpAuthDialog {
	public static void show(Context context, AuthCallback callback, String host, String realm, String title, String name,
			String password, int focusId) {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.http_authentication, null);
		if (name != null) {
			EditText editText = (EditText) dialogView.findViewById(R.id.username_edit);
			editText.setText(name);
		}
		if (password != null) {
			EditText editText = (EditText) dialogView.findViewById(R.id.password_edit);
			editText.setText(password);
		}
		// With no title, the literal %s1 and %s2 in the template become host and realm, so 'x %s1
		// y %s2' with host h and realm r gives 'x h y r'.
		if (title == null) {
			title = context.getString(R.string.browser_sign_in_to).toString()
					.replace("%s1", host).replace("%s2", realm);
		}
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setView(dialogView)
				.setPositiveButton(R.string.browser_action, new AuthConfirmListener(dialogView, callback))
				.setNegativeButton(R.string.browser_cancel, new AuthNegativeListener(callback))
				.setOnCancelListener(new AuthDismissListener(callback)).create();
		Window window = dialog.getWindow();
		// Asks for the keyboard to open together with the dialog.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
		// Focus is set after show() so the dialog's views exist; a focusId of zero means the
		// username field.
		if (focusId != 0) {
			dialog.findViewById(focusId).requestFocus();
		} else {
			dialogView.findViewById(R.id.username_edit).requestFocus();
		}
	}
}
