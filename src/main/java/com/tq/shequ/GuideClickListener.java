/*
 * Ends the guide screen on click, opening garden selection when no current garden is set and the
 * main screen otherwise.
 */
package com.tq.shequ;

import android.content.Intent;
import android.view.View;

import com.tq.shequ.activity.ChooseGardenActivity;

class GuideClickListener implements View.OnClickListener {
	final GuideActivity activity;
	
	GuideClickListener(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (ShequApplication.getInstance().getCurrentGarden() == null) {
			// 切换小区
			ChooseGardenActivity.start(activity, 1, 0);
		} else {
			Intent intent = new Intent(activity, ShequMainActivity.class);
			activity.startActivity(intent);
		}
		// Runs in both branches, so the guide screen is removed from the back stack whichever
		// screen was opened.
		activity.finish();
	}
}
