/*
 * Handles the notice popup's action button by removing the overlay and then sending a click
 * broadcast. The broadcast carries notify id 103 and the notice id, the same extras as the notice
 * notification, so a popup tap broadcasts what a notification tap would.
 */
package com.tq.shequ.msg;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

 class PopupActionListener
  implements View.OnClickListener
{
  final MyPushMessageReceiver receiver;
  private final WindowManager windowManager;
  private final View view;
  private final String noticeId;
  private final Context context;
  
  PopupActionListener(MyPushMessageReceiver receiver, WindowManager windowManager, View view, String noticeId, Context context)
  {
    this.receiver = receiver;
    this.windowManager = windowManager;
    this.view = view;
    this.noticeId = noticeId;
    this.context = context;
  }
  
  @Override
  public void onClick(View v)
  {
    // The view is removed first, so the overlay is gone whatever the broadcast triggers.
    this.windowManager.removeView(this.view);
    Intent intent = new Intent("com.tq.shequ.notification.CLICK");
    intent.putExtra("notify_id", 103);
    intent.putExtra("notice_info_id", this.noticeId);
    this.context.sendBroadcast(intent);
  }
}
