/*
 * Closes the notice overlay by removing its view from the window manager; the notification posted
 * alongside it is left alone.
 */
package com.tq.shequ.msg;

import android.view.View;
import android.view.WindowManager;

/**
 *	关闭消息通知
 */

 class PopupCloseListener
  implements View.OnClickListener
{
  final MyPushMessageReceiver receiver;
  private final WindowManager windowManager;
  private final View view;
  
   PopupCloseListener(MyPushMessageReceiver receiver, WindowManager windowManager, View view)
  {
    this.receiver = receiver;
    this.windowManager = windowManager;
    this.view = view;
  }
  
  @Override
  public void onClick(View v)
  {
    this.windowManager.removeView(this.view);
  }
}
