/*
 * Handles touches outside the popup. An outside touch dismisses a showing popup and is passed on,
 * an outside touch with no popup showing is consumed, and all other events are passed on.
 */
package com.tq.shequ.activity.forum;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class TopicInfoTouchListener implements OnTouchListener {
    final TopicInfoActivity activity;

    TopicInfoTouchListener(TopicInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
                activity.popupWindow.dismiss();
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
