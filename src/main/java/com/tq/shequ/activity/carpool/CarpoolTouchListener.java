/*
 * Dismisses the activity's spinner when a touch lands outside the view's bounds. It returns false,
 * so the event is never consumed here.
 */
package com.tq.shequ.activity.carpool;

import android.view.MotionEvent;
import android.view.View;

class CarpoolTouchListener implements View.OnTouchListener {
    final CarpoolActivity activity;
    CarpoolTouchListener(CarpoolActivity activity){
        this.activity = activity;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            activity.dismissSpinner();
        }
        return false;
    }
}
