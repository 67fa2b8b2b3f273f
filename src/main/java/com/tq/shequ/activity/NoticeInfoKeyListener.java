/*
 * Key listener for NoticeInfoActivity that handles nothing. onKey always returns false, so every
 * key event passes on to the view's normal handling.
 */
package com.tq.shequ.activity;

import android.view.KeyEvent;
import android.view.View;

class NoticeInfoKeyListener implements View.OnKeyListener {
    final NoticeInfoActivity activity;

    NoticeInfoKeyListener(NoticeInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
