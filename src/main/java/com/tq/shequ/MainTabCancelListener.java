/*
 * Cancel handler for the token-expired dialog in BaseActivity; it reopens the main activity on its
 * "tab_main" tab.
 */
package com.tq.shequ;

import android.content.DialogInterface;

class MainTabCancelListener
implements DialogInterface.OnCancelListener
{
  final BaseActivity activity;

  MainTabCancelListener(BaseActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onCancel(DialogInterface dialog)
  {
    this.activity.startMainActivity("tab_main");
  }
}
