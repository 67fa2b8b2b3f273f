package com.tq.shequ.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Local receiver for "tianque.intent.action.notifyRemain": refreshes the message badges and checks
 * whether the login was lost.
 */
class NotifyRemainReceiver extends BroadcastReceiver {

    final MessageFragment fragment;

    NotifyRemainReceiver(MessageFragment owner) {
        fragment = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.updateBadges();
        fragment.checkTokenExpired();
    }
}
