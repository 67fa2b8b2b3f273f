/*
 * Keeps the report picture strip scrolled to its right end, reposting itself every 100 ms until
 * the strip reaches the width the images need. It reads scroller, imagePaths, maxImages,
 * imageWidth and handler from the activity. A finishing activity or a missing or hidden scroller
 * ends the loop.
 */
package com.tq.shequ.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.HorizontalScrollView;

class ReportScrollHandler extends Handler {

	final CreateReportActivity activity;

	ReportScrollHandler(CreateReportActivity act) {
		this.activity = act;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.isFinishing()) {
			return;
		}
		if (activity.scroller == null
				|| activity.scroller.getVisibility() != View.VISIBLE) {
			return;
		}

		activity.scroller.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
		// With 3 images, maxImages 4 and width 100, roomX is min(3, 3) * 100 + 50 = 350, and more
		// images than maxImages - 1 still cap it there.
		int roomX = Math.min(activity.imagePaths.size(),
				activity.maxImages - 1)
				* activity.imageWidth + activity.imageWidth / 2;
		int currentX = activity.scroller.getRight()
				+ activity.scroller.getScrollX();
		if (currentX < roomX) {
			// Reposting continues the loop; it stops once currentX reaches roomX or a guard above
			// returns.
			activity.handler.sendEmptyMessageDelayed(0, 100);
		}
	}

}
