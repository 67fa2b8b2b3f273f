/*
 * Wraps a DialogBuilder dialog around a progress layout with one message line; create builds it,
 * setMessage sets the text and returns this for chaining, and show, dismiss and isShowing pass
 * straight through to the dialog.
 */
package com.tq.shequ.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;

public class LoadingDialog {
	private CustomDialog dialog;
	private TextView messageText;

	public static LoadingDialog create(Context context) {
		LoadingDialog loadingDialog = new LoadingDialog();
		View dialogLayout = LayoutInflater.from(context).inflate(
				R.layout.layout_customprogressdialog, null);
		loadingDialog.messageText = (TextView) dialogLayout
				.findViewById(R.id.loading_text);
		DialogBuilder dialogBuilder = new DialogBuilder(context);
		dialogBuilder.setCustomView(dialogLayout);
		loadingDialog.dialog = dialogBuilder.create();
		return loadingDialog;
	}

	public LoadingDialog setMessage(String message) {
		messageText.setText(message);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}
}
