/*
 * Confirm button of the nickname dialog, which passes the dialog's current text to the activity's
 * nickname update.
 */
package com.tq.shequ.activity.user;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	
	final UserDetailActivity activity;

	ConfirmClickListener(UserDetailActivity activity) {
		this.activity=activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The button that was pressed ('which') is not checked.
		activity.updateNick(activity.nickDialog.getText());
	}
}
