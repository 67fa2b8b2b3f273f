/*
 * When the token-expired dialog is cancelled, returns the user to the main activity's "tab_main"
 * target through MessageFragment.openMainTab.
 */
package com.tq.shequ.home;

import android.content.DialogInterface;

class TokenExpiredCancelListener implements DialogInterface.OnCancelListener {
    final MessageFragment fragment;

    TokenExpiredCancelListener(MessageFragment owner) {
        fragment = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.openMainTab("tab_main");
    }
}
