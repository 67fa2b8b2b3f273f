/*
 * Scrolls MySuggestionInfoActivity's image strip to its right end, re-posting message 0 every 100
 * ms while the right edge plus the scroll offset is still short of the target width. For example,
 * 2 images, 4 slots and a width of 100 give a target of min(2, 3)·100 + 50 = 250. It does nothing
 * once the screen is finishing or the picture layout is hidden.
 */
package com.tq.shequ.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ScrollHandler extends Handler {
    final MySuggestionInfoActivity activity;

    ScrollHandler(MySuggestionInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if ((activity.isFinishing() == false) && (activity.imageScroller != null) && (activity.pictureLayout.getVisibility() == View.VISIBLE)) {
            activity.imageScroller.fullScroll(View.FOCUS_RIGHT);
            int destWidth = (Math.min(activity.imagePaths.size(), activity.imageSlots - 1)) * activity.imageWidth + activity.imageWidth / 2;
            if (activity.imageScroller.getRight() + activity.imageScroller.getScrollX() < destWidth) {
                activity.handler.sendEmptyMessageDelayed(0, 100);
            }
        }
    }
}
