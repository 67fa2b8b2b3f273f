/*
 * Scrolls the image strip of the carpool screen to its right end. The handler keeps posting itself
 * until the last image is in view, and stops once the screen is finishing or the picture panel is
 * hidden.
 */
package com.tq.shequ.activity.carpool;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class CarpoolScrollHandler extends Handler {
    final CarpoolInfoActivity activity;

    CarpoolScrollHandler(CarpoolInfoActivity a) {
        activity = a;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!activity.isFinishing() && activity.imageScroller != null
                && activity.picturePanel.getVisibility() == View.VISIBLE) {
            activity.imageScroller.fullScroll(View.FOCUS_RIGHT);
            // Target is the middle of the last slot, with the slot count capped at maxImages - 1.
            // Example: imageWidth 100, 3 images, maxImages 9 gives 100 * 3 + 50 = 350.
            int left = activity.imageWidth * Math.min(activity.imageList.size(), activity.maxImages - 1)
                    + activity.imageWidth / 2;
            // keep scrolling until the last image is in view
            if (activity.imageScroller.getRight() + activity.imageScroller.getScrollX() < left) {
                // Re-posts message 0 after 100 ms and repeats until the scroller's right edge plus
                // scrollX reaches the target.
                activity.handler.sendEmptyMessageDelayed(0, 100);
            }
        }
    }
}
