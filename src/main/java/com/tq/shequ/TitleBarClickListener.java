/*
 * Click listener that forwards every click to BaseTitleActivity.dispatchClick, which chooses the
 * action by the clicked view's id.
 */
package com.tq.shequ;

import android.view.View;

class TitleBarClickListener implements View.OnClickListener {
	final BaseTitleActivity activity;

	TitleBarClickListener(BaseTitleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dispatchClick(v);
	}
}
