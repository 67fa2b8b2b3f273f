/*
 * Scrolls CreateMaintenActivity's image scroller to its right end and re-posts message 0 every 100
 * ms until the scroller's right edge plus its scroll offset reaches the middle of the slot after
 * the last image, capped at slot imageSlots - 1. Example: 2 images, 5 slots and width 100 give a
 * target of 2 * 100 + 50 = 250. It stops when the activity is finishing or the scroller is missing
 * or not visible.
 */
package com.tq.shequ.activity.mainten;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ScrollHandler extends Handler {

    final CreateMaintenActivity activity;

    ScrollHandler(CreateMaintenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!activity.isFinishing() && activity.scroller != null) {
            if (activity.scroller.getVisibility() == View.VISIBLE) {
                activity.scroller.fullScroll(View.FOCUS_RIGHT);
                int to = Math.min(activity.imagePaths.size(), (activity.imageSlots - 1)) * activity.imageWidth
                        + activity.imageWidth / 2;
                // keep scrolling until the last slot is reached
                if (activity.scroller.getRight() + activity.scroller.getScrollX() < to) {
                    activity.handler.sendEmptyMessageDelayed(0, 100);
                }
            }
        }
    }
}
