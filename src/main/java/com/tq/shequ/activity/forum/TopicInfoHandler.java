/*
 * Scrolls the topic's image strip to its right end. While the strip's right edge plus its scroll
 * offset is short of half a slot past the last shown image, it posts message 0 again on
 * activity.handler after 100 ms. With imageWidth 100, 3 paths and 5 slots, the target is min(3, 4)
 * * 100 + 50 = 350.
 */
package com.tq.shequ.activity.forum;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class TopicInfoHandler extends Handler {
    final TopicInfoActivity activity;

    TopicInfoHandler(TopicInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!activity.isFinishing() && activity.imageScroller != null
                && activity.pictureLayout.getVisibility() == View.VISIBLE) {
            activity.imageScroller.fullScroll(View.FOCUS_RIGHT);
            int minRight = Math.min(activity.imagePaths.size(), activity.imageSlotCount - 1)
                    * activity.imageWidth + (activity.imageWidth / 2);
            if (activity.imageScroller.getRight() + activity.imageScroller.getScrollX() < minRight) {
                activity.handler.sendEmptyMessageDelayed(0, 100);
            }
        }
    }
}
