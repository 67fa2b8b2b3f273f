package com.tq.shequ.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.tq.shequ.ShequApplication;
import com.tq.shequ.ShequMainActivity;

/**
 * Receives "com.tq.shequ.notification.CLICK" (push notifications and the notice popup) and hands
 * its extras (notify_id, msg_id, topic_id, notice_info_id) to the main screen: as the local
 * "tianque.intent.action.notificationClick" while it is alive, otherwise by starting it.
 */
public class PushClickReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (ShequApplication.isAppForeground())
    {
      Intent local = new Intent("tianque.intent.action.notificationClick");
      local.putExtras(intent);
      LocalBroadcastManager.getInstance(context).sendBroadcast(local);
    }
    else
    {
      Intent main = new Intent(context, ShequMainActivity.class);
      main.putExtras(intent);
      main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(main);
    }
  }
}
