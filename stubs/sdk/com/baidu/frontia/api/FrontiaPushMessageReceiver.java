/*
 * Stand-in for the Baidu push SDK's FrontiaPushMessageReceiver: the app's push receiver extends it,
 * and onReceive turns the push service's broadcasts into the callbacks below. The stand-in
 * PushManager (com.baidu.android.pushservice) sends these broadcasts to the app package; a test
 * can send MESSAGE and notification CLICK broadcasts itself to play the push server.
 *
 * Broadcasts decoded (the manifest declares the receiver with these three actions):
 *   ACTION_RECEIVE  "com.baidu.android.pushservice.action.RECEIVE"   answers to PushManager calls,
 *       String extra "method" (EXTRA_METHOD) naming the call, int extra "error_code" (0 = ok),
 *       String extra "request_id", and by method:
 *       "bind"     -> onBind: String extras "app_id", "user_id", "channel_id" (a decimal long)
 *       "unbind"   -> onUnbind
 *       "set_tags" -> onSetTags, "del_tags" -> onDelTags: String-ArrayList extras "success_tags",
 *                     "fail_tags"
 *       "listtags" -> onListTags: String-ArrayList extra "tags"
 *   ACTION_MESSAGE  "com.baidu.android.pushservice.action.MESSAGE"   a pushed message:
 *       String extras "message" (the app reads it as JSON) and "custom_content" -> onMessage
 *   ACTION_NOTIFICATION_CLICK "com.baidu.android.pushservice.action.notification.CLICK"
 *       String extras "title", "description", "custom_content" -> onNotificationClicked
 * Other actions and unknown methods are ignored.
 */
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_NOTIFICATION_CLICK =
            "com.baidu.android.pushservice.action.notification.CLICK";

    public static final String EXTRA_METHOD = "method";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_SUCCESS_TAGS = "success_tags";
    public static final String EXTRA_FAIL_TAGS = "fail_tags";
    public static final String EXTRA_TAGS = "tags";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DESCRIPTION = "description";

    public static final String METHOD_BIND = "bind";
    public static final String METHOD_UNBIND = "unbind";
    public static final String METHOD_SET_TAGS = "set_tags";
    public static final String METHOD_DEL_TAGS = "del_tags";
    public static final String METHOD_LIST_TAGS = "listtags";

    public abstract void onBind(Context context, int errorCode, String appid, String userId,
            String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags,
            List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags,
            List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
            String customContentString);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra(EXTRA_MESSAGE),
                    intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
        } else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
            onNotificationClicked(context, intent.getStringExtra(EXTRA_TITLE),
                    intent.getStringExtra(EXTRA_DESCRIPTION), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
        } else if (ACTION_RECEIVE.equals(action)) {
            String method = intent.getStringExtra(EXTRA_METHOD);
            int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
            String requestId = intent.getStringExtra(EXTRA_REQUEST_ID);
            if (METHOD_BIND.equals(method)) {
                onBind(context, errorCode, intent.getStringExtra(EXTRA_APP_ID),
                        intent.getStringExtra(EXTRA_USER_ID), intent.getStringExtra(EXTRA_CHANNEL_ID),
                        requestId);
            } else if (METHOD_UNBIND.equals(method)) {
                onUnbind(context, errorCode, requestId);
            } else if (METHOD_SET_TAGS.equals(method)) {
                onSetTags(context, errorCode, list(intent, EXTRA_SUCCESS_TAGS), list(intent, EXTRA_FAIL_TAGS),
                        requestId);
            } else if (METHOD_DEL_TAGS.equals(method)) {
                onDelTags(context, errorCode, list(intent, EXTRA_SUCCESS_TAGS), list(intent, EXTRA_FAIL_TAGS),
                        requestId);
            } else if (METHOD_LIST_TAGS.equals(method)) {
                onListTags(context, errorCode, list(intent, EXTRA_TAGS), requestId);
            }
        }
    }

    private static List<String> list(Intent intent, String name) {
        ArrayList<String> values = intent.getStringArrayListExtra(name);
        return values != null ? values : new ArrayList<String>();
    }
}
