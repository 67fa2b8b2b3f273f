/*
 * Wraps a DialogBuilder dialog around one text field for editing a nickname: the static factories
 * build it, setText pre-fills and returns this for chaining, show displays it, and getText returns
 * the trimmed input.
 */
package com.tq.shequ.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.tq.shequ.R;

public class EditNickDialog {
	private EditText editText;
	private Dialog dialog;

	public static EditNickDialog create(Context context, int titleRes,
			DialogInterface.OnClickListener positiveListener) {
		return create(context, context.getString(titleRes), positiveListener);
	}

	public static EditNickDialog create(Context context, String title,
			DialogInterface.OnClickListener positiveListener) {
		EditNickDialog editNickDialog = new EditNickDialog();
		View dialogLayout = LayoutInflater.from(context).inflate(
				R.layout.layout_edit_nick, null);
		editNickDialog.editText = (EditText) dialogLayout
				.findViewById(R.id.dialog_edit_text);
		DialogBuilder dialogBuilder = new DialogBuilder(context);
		// A null or empty title leaves the builder without a title.
		if (!TextUtils.isEmpty(title)) {
			dialogBuilder.setTitle(title);
		}

		dialogBuilder.setCustomView(dialogLayout);
		// The positive button takes its label from R.string.save and runs the caller's listener.
		dialogBuilder.setPositiveButton(R.string.save, positiveListener);
		editNickDialog.dialog = dialogBuilder.create();
		return editNickDialog;
	}

	public EditNickDialog setText(String text) {
		editText.setText(text);
		return this;
	}

	public String getText() {
		return editText.getText().toString().trim();
	}

	public void show() {
		dialog.show();
	}
}
