/*
 * Keeps the horizontal picture strip of CreateTopicActivity scrolled to its right end. Each
 * message scrolls fully right. While the strip's visible right edge is short of the last slot, it
 * posts another message to activity.handler 100 ms later.
 */
package com.tq.shequ.activity.forum;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ScrollHandler extends Handler {

    final CreateTopicActivity activity;

    ScrollHandler(CreateTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!activity.isFinishing()) {
            if (activity.pictureScroller != null && activity.pictureLayout.getVisibility() == View.VISIBLE) {
                activity.pictureScroller.fullScroll(View.FOCUS_RIGHT);
                // endX is the middle of the last slot: min(images, maxPictures - 1) widths plus
                // half a width. For example, 3 images, a limit of 9 and a width of 100 give 350.
                int endX = Math.min(activity.imagePaths.size(), activity.maxPictures - 1) * activity.imageWidth + activity.imageWidth / 2;
                if (activity.pictureScroller.getRight() + activity.pictureScroller.getScrollX() < endX) {
                    activity.handler.sendEmptyMessageDelayed(0, 100L);
                }
            }
        }
    }

}
