/*
 * Refreshes CreateTopicActivity's toolbar whenever a watched view gains or loses focus; hasFocus
 * is not consulted.
 */
package com.tq.shequ.activity.forum;

import android.view.View;

class CreateTopicFocusListener implements View.OnFocusChangeListener {
	final CreateTopicActivity	activity;

	CreateTopicFocusListener(CreateTopicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		activity.updateToolbar();
	}

}
