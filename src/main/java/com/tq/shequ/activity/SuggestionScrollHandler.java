/*
 * Each message scrolls the suggestion picture strip fully right and, while its right edge plus
 * scroll offset falls short of the room the images need, reposts itself after 100 ms. Visibility
 * is checked on pictureLayout rather than on the scroller itself.
 */
package com.tq.shequ.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * if picture layout is visible, then scroller till the left pictures
 */
class SuggestionScrollHandler extends Handler {

	final CreateSuggestionActivity activity;

	SuggestionScrollHandler(CreateSuggestionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.isFinishing()) {
			return;
		}
		if (activity.scroller == null
				|| activity.pictureLayout.getVisibility() != View.VISIBLE) {
			return;
		}

		activity.scroller.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
		// With 2 images, maxImageCount 3 and width 80, roomX is min(2, 2) * 80 + 40 = 200.
		int roomX = Math.min(activity.imagePaths.size(),
				activity.maxImageCount - 1)
				* activity.imageWidth + activity.imageWidth / 2;
		int currentX = activity.scroller.getRight()
				+ activity.scroller.getScrollX();
		if (currentX < roomX) {
			activity.handler.sendEmptyMessageDelayed(0, 100);
		}
	}

}
