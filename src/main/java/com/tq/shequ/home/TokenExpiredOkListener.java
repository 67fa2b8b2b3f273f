/*
 * Handles the OK button of the token-expired dialog the same way as cancel, opening the main
 * activity's "tab_main" target.
 */
package com.tq.shequ.home;

import android.content.DialogInterface;

class TokenExpiredOkListener implements DialogInterface.OnClickListener {

    final MessageFragment fragment;

    TokenExpiredOkListener(MessageFragment owner) {
        fragment = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.openMainTab("tab_main");
    }
}
