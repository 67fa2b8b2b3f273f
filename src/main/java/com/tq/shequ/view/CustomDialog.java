/*
 * A Dialog that hides the soft keyboard when its content or background view is tapped. When
 * cancelable is set, a background tap also closes it. Title and message are passed on to the
 * DialogBuilder held in builder.
 */
package com.tq.shequ.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tq.shequ.R;

public class CustomDialog extends Dialog implements View.OnClickListener {
	DialogBuilder builder;
	boolean cancelable;
		
	public CustomDialog(Context context, int style) {
		super(context, style);
	}
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when an input method is active and some view in this dialog has
		// focus, because that view's window token is needed.
		if (imm.isActive() && this.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	public void setContent(CharSequence msg) {
		builder.setMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tq_dialog_content:
			hideKeyboard();
			break;
		case R.id.tq_dialog_bg:
			hideKeyboard();
			if (cancelable) {
				dismiss();
			}
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void setTitle(CharSequence title) {
		builder.setTitle(title);
	}
}
