/*
 * Receives push messages, along with tag and bind results, through the push library's receiver
 * base class. onMessage parses each message as JSON and routes it by its "type" field to one of
 * four handlers. Depending on the message, these handlers check the user, the garden or the screen
 * in the foreground, then post a notification through NotificationHelper; notices may also show an
 * overlay popup. Bind results are stored through PushUtil, and tag results are mirrored into
 * PushTagManager.
 */
package com.tq.shequ.msg;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.tq.shequ.NotificationHelper;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.ShequMainActivity;
import com.tq.shequ.UserSession;
import com.tq.shequ.WelcomeActivity;
import com.tq.shequ.activity.ContactActivity;
import com.tq.shequ.activity.MyExpressActivity;
import com.tq.shequ.activity.PublicSuggestionActivity;
import com.tq.shequ.activity.carpool.CarpoolActivity;
import com.tq.shequ.activity.forum.TopicGroupActivity;
import com.tq.shequ.activity.mainten.CreateMaintenActivity;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	接收服务器返回的消息
 */

public class MyPushMessageReceiver
  extends FrontiaPushMessageReceiver
{
  public static final String TAG = MyPushMessageReceiver.class.getSimpleName();

  private void handleGroupMessage(Context context, JSONObject json)
    throws JSONException
  {

      // The key is read as "groudId"; an empty value lets the message through for every garden.
      String groupId = JsonUtil.optString(json, "groudId");
    
    // The garden id is turned into text so it can be compared with the string id from the message.
    String currentGardenIdGroup = "" + ShequApplication.getInstance().getGardenId();
    
    if (!TextUtils.isEmpty(groupId) && !groupId.equals(currentGardenIdGroup))
    {
      return;
    }
    
    JSONObject content = json.getJSONObject("content");

    String id = content.getString("id");

    String title = content.getString("title");
    String msgContent = content.getString("msgContent");
      // 新增时没有extContent字段，兼容之
      String extContent = JsonUtil.optString(content, "extContent");
    
    int type = content.getInt("msgType");
    
    // Every typed notification shares this click action and differs only in its extras. The
    // notification id chosen below doubles as the pending-intent request code.
    Intent notificationIntent = new Intent("com.tq.shequ.notification.CLICK");
    // Zero means no notification, and it stays zero when the screen matching the message type is
    // already on top.
    int notificId = 0;
    switch (type)
    {
    case 0:
      if (!ShequApplication.isActivityOnTop(TopicGroupActivity.class))
      {
        notificId = 105;
      }
      else
      {
        // 在话题页面收到的本消息，不作处理

      }
      break;
    // Type 1 always notifies, and it passes extContent as the topic_id extra.
    case 1:
      
      notificId = 106;
      notificationIntent.putExtra("topic_id", extContent);
      break;
    case 2:
      if (!ShequApplication.isActivityOnTop(CreateMaintenActivity.class))
      {
        notificId = 107;
      }
      else
      {
        // 在报修单列表页面收到的本消息，不作处理

      }
      
      break;
    case 3:
      if (!ShequApplication.isActivityOnTop(PublicSuggestionActivity.class))
      {
        notificId = 108;
      }
      else
      {
        // 在建议页面收到的本消息，不作处理

      }
      break;
    case 4:
      if (!ShequApplication.isActivityOnTop(ContactActivity.class))
      {
        notificId = 109;
      }
      else
      {
        // 在联系人列表中收到本消息，不作处理

      }
      break;
    case 5:
      if (!ShequApplication.isActivityOnTop(MyExpressActivity.class))
      {
        notificId = 110;
      }
      else
      {
        // 在自己的代领快件列表中，不作处理

      }
      break;
    case 6:
      if (!ShequApplication.isActivityOnTop(CarpoolActivity.class))
      {
        notificId = 112;
      }
      break;
    // Unknown types only notify when the whole app is in the background.
    default:
      if (!ShequApplication.isAppOnTop()) {
        notificId = 111;
      }
      break;
    }

    
    // Id 111 opens WelcomeActivity with the same action, category and task flags as a launcher
    // start, instead of sending the click broadcast.
    if(notificId == 111)
    {
    	 Context app = ShequApplication.getInstance();
    	 Intent intent = new Intent(Intent.ACTION_MAIN);   
         intent.addCategory(Intent.CATEGORY_LAUNCHER);   
         ComponentName cn = new ComponentName(app.getPackageName(), WelcomeActivity.class.getName());   
         intent.setComponent(cn);   
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);   

         // With request code 0 and no flags, an existing matching pending intent is reused as it
         // is.
         PendingIntent pendingIntent=PendingIntent.getActivity(app, 0, intent, 0);  
    	
        NotificationHelper.showNotification(context, pendingIntent, title, msgContent, notificId);
    }
    else if (notificId > 0)
    {
   
      notificationIntent.putExtra("msg_id", id);
        notificationIntent.putExtra("notify_id", notificId);

      // Using notificId as the request code keeps one pending intent per message type, and
      // FLAG_UPDATE_CURRENT replaces its msg_id with that of the newest message.
      PendingIntent pendingIntent = 
        PendingIntent.getBroadcast(
          context.getApplicationContext(), notificId, notificationIntent, 
          PendingIntent.FLAG_UPDATE_CURRENT);
      
     NotificationHelper.showNotification(context, pendingIntent, title, msgContent, notificId);
    
    }
    
    
    // The arrival is reported for every message that passes the garden check, whether or not a
    // notification was shown.
    PushRecorder.reportArrive(context, id);
  }

  private void handleUnreadMessage(Context context, JSONObject json)
    throws JSONException
  {
    long time = DateFormatUtil.parseCompactDateTime(json.getString("time"));
    String userId = json.getString("userId");
    
    JSONObject content = json.getJSONObject("content");
    int remain = content.getInt("remain");
    // The conditions are checked in order, so updateNotificationRemain is only called for a
    // positive count addressed to the current user. A notification also needs that call to return
    // true and the app to be in the background.
    if ((remain > 0) && (UserSession.isCurrentUserId(userId)) && 
      (UserSession.updateNotificationRemain(time, remain)) && 
      (!ShequApplication.isAppOnTop()))
    {
      Intent intent = new Intent(context, ShequMainActivity.class);
      // These extras are read by ShequMainActivity, and CLEAR_TOP removes any activities above an
      // existing instance of it.
      intent.putExtra("target", "tab_message");
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("current_id", R.id.notification);
      
      PendingIntent pendingIntent = PendingIntent.getActivity(
        context.getApplicationContext(), 0, intent, 
        PendingIntent.FLAG_UPDATE_CURRENT);
      
      // For example, a remain of 3 is formatted into format_unread_notification and shown with id
      // 101 under the app's title.
      NotificationHelper.showNotificationWithAppTitle(context, pendingIntent, 
        String.format(context.getString(R.string.format_unread_notification), 
        Integer.valueOf(remain)), 101);
    }
  }

  private void handleFeedbackMessage(Context context, JSONObject json)
    throws JSONException
  {
    long time = DateFormatUtil.parseCompactDateTime(json.getString("time"));
    String userId = json.getString("userId");
    
    JSONObject content = json.getJSONObject("content");
    int remain = content.getInt("remain");
    // This is the same gate as for unread notifications, except that updateFeedbackRemain is the
    // third check.
    if ((remain > 0) && (UserSession.isCurrentUserId(userId)) && 
      (UserSession.updateFeedbackRemain(time, remain)) && 
      (!ShequApplication.isAppOnTop()))
    {
      Intent intent = new Intent(context, ShequMainActivity.class);
      intent.putExtra("target", "tab_message");
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // current_id is the only extra that differs from the unread handler's intent.
      intent.putExtra("current_id", R.id.feedback);
      
      PendingIntent pendingIntent = PendingIntent.getActivity(
        context.getApplicationContext(), 0, intent, 
        PendingIntent.FLAG_UPDATE_CURRENT);
      
      NotificationHelper.showNotificationWithAppTitle(context, pendingIntent, 
        String.format(context.getString(R.string.format_unread_feedback), 
        Integer.valueOf(remain)), 112);
    }
  }

  private void handleNoticePopup(Context context, JSONObject json)
    throws JSONException
  {
    // Unlike group messages, notices require "groudId" and compare it with "garden" plus the
    // garden id, so a garden of 12 matches only "garden12". getString throws when the key is
    // absent.
    String groupId = json.getString("groudId");
    String currentGardenIdGroup = "garden" + ShequApplication.getInstance().getGardenId();
    boolean samegarden = TextUtils.equals(groupId, currentGardenIdGroup);
    
    if (samegarden)
    {
      JSONObject content = json.getJSONObject("content");
      
      String id = content.getString("id");
      String title = content.getString("title");
      
      // Notification id 103 is also the request code, so a later notice updates the pending intent
      // of an earlier one.
      Intent notificationIntent = new Intent("com.tq.shequ.notification.CLICK");
      notificationIntent.putExtra("notify_id", 103);
      notificationIntent.putExtra("notice_info_id", id);
      PendingIntent pendingIntent = 
        PendingIntent.getBroadcast(
          context.getApplicationContext(), 103, notificationIntent, 
          PendingIntent.FLAG_UPDATE_CURRENT);
      

      // The notification title is the garden's city, not a field of the message.
      NotificationHelper.showNotification(context, pendingIntent, 
        ShequApplication.getInstance().getGardenCity(), title, 103);
      // The popup appears only when content has "popup" equal to 1, and the default passed here
      // makes a missing key count as 0.
      if (JsonUtil.optInt(content, "popup", 0) == 1)
      {
        Context app = ShequApplication.getInstance().getApplicationContext();
        final WindowManager windowManager = 
          (WindowManager)app.getSystemService("window");
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE lets key input keep going to whatever window lies beneath the
        // overlay.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.x = 0;
        params.y = 0;
        // A system alert window draws over other apps, which Android only allows with the system
        // alert window permission.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.gravity = Gravity.CENTER_VERTICAL;
        
        LayoutInflater inflater = LayoutInflater.from(app);
        final View view = inflater.inflate(R.layout.tq_alert_dialog_message, null);
        
        TextView txtTitle = (TextView)view.findViewById(R.id.title);
        TextView txtMessage = (TextView)view.findViewById(R.id.message);
        txtTitle.setText(content.getString("noticeTypeName"));
        txtMessage.setText(title);
        // Both listeners hold the window manager and the view, so each can remove the overlay by
        // itself.
        windowManager.addView(view, params);
        view.findViewById(R.id.cancel).setOnClickListener(new PopupCloseListener(this, windowManager, view));
        
        // The action button is given the notice id so it can send the same click broadcast as the
        // notification.
        view.findViewById(R.id.view).setOnClickListener(new PopupActionListener(this, windowManager, view, id, app));
      }
    }
  }

    @Override
    public void onBind(Context context, int errorCode, String appid, String userID, String channelId, String requestId)
    {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userID + " channelId=" + channelId
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
        Log.d("", "========onBind==========" + errorCode);
        if (errorCode == 0)
        {
            // channelId must be decimal text; otherwise parseLong throws NumberFormatException and
            // the bind flag is not saved.
            PushUtil.savePushId(context, userID, Long.parseLong(channelId));
            PushUtil.saveBindFlag(context, true);
        }
    }

    @Override
    public void onDelTags(Context context, int errorCode, List successTags, List failTags, String requestId)
    {
        String responseString = "" + errorCode + " sucessTags=" + successTags + " failTags=" + failTags + " requestId="
                + requestId;
        Log.d(TAG, responseString);
        if (errorCode == 0)
        {
            // Only the tags the server reports as deleted leave the local copy, and failed ones
            // stay.
            PushTagManager.removeTags(successTags);
        }
    }

    @Override
    public void onListTags(Context context, int errorCode, List tags, String requestId)
    {
        String responseString = "" + errorCode + " tags=" + tags;
        Log.d(TAG, responseString);
        if (errorCode == 0)
        {
            // Listing replaces the local tag set outright, so any tags known only locally are
            // dropped.
            PushTagManager.replaceTags(tags);
        }
    }

    @Override
    public void onMessage(Context context, String message, String customContentString)
    {
        String messageString = "" + message + "\" customContentString=" + customContentString;
        Log.d(TAG, messageString);

        Log.d("", "========onMessage==========" + message);

        // An empty payload is skipped without being parsed.
        boolean isEmpty = TextUtils.isEmpty(message);
        try
        {
            if (!isEmpty)
            {
                JSONObject json = new JSONObject(message);

                if ((json != null) && (!json.isNull("type")))
                {
                    // Types 0 to 3 each pick a handler, and any other type is ignored. A
                    // JSONException from parsing or from a handler is caught below and printed.
                    int type = json.getInt("type");

                    if (type == 0)
                    {
                        handleUnreadMessage(context, json);
                    }
                    else if (type == 1)
                    {
                        handleNoticePopup(context, json);
                    }
                    else if (type == 2)
                    {
                        handleGroupMessage(context, json);
                    }
                    else if (type == 3)
                    {
                        handleFeedbackMessage(context, json);
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString)
    {
        String notifyString = "" + title + "\" description=\"" + description + "\" customContent="
                + customContentString;
        Log.d(TAG, notifyString);

        if (!TextUtils.isEmpty(customContentString))
        {
            boolean hasCustomContent = false;
            try
            {
                JSONObject customJson = new JSONObject(customContentString);

                hasCustomContent = !customJson.isNull("mykey");

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSetTags(Context context, int errorCode, List sucessTags, List failTags, String requestId)
    {
        String responseString = "" + errorCode + " sucessTags=" + sucessTags + " failTags=" + failTags + " requestId="
                + requestId;
        Log.d(TAG, responseString);
        Log.d("", "====onSetTags=======" + sucessTags);
        // A zero error code adds the successful tags to the local set; failed tags are left out.
        if (errorCode == 0)
        {
            Log.d("", "====onSetTags=======" + sucessTags.get(0));
            PushTagManager.addTags(sucessTags);
        }
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId)
    {
        String responseString = "" + errorCode + " requestId = " + requestId;
        Log.d(TAG, responseString);

        if (errorCode == 0)
        {
            // A successful unbind clears the stored bind flag but leaves the saved push id
            // untouched.
            PushUtil.saveBindFlag(context, false);
        }
    }
}
