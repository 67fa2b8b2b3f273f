/*
 * OK-button handler for the token-expired dialog in BaseActivity; it reopens the main activity on
 * its "tab_main" tab.
 */
package com.tq.shequ;

import android.content.DialogInterface;

class MainTabClickListener
implements DialogInterface.OnClickListener
{
  final BaseActivity activity;

  MainTabClickListener(BaseActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    this.activity.startMainActivity("tab_main");
  }
}
