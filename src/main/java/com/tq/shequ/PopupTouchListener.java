/*
 * Touch interceptor for BaseTitleActivity's popup menu that dismisses the popup when a touch lands
 * outside its window.
 */
package com.tq.shequ;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements View.OnTouchListener {
	final BaseTitleActivity activity;

	PopupTouchListener(BaseTitleActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			activity.dismissPopupMenu();
		}
		// Returning false leaves every event, outside ones included, to the popup's normal
		// handling.
		return false;
	}
}
