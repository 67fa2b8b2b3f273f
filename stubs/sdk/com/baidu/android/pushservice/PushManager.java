/*
 * Stand-in for the Baidu push SDK's PushManager. There is no push server: the stand-in keeps its own
 * state in the SharedPreferences file "baidu_push_stand_in" (whether push is enabled, the channel's
 * tag set) and answers every call with the matching broadcast to the app's own package, which the
 * app's FrontiaPushMessageReceiver turns into callbacks (action and extra names are listed in
 * com.baidu.frontia.api.FrontiaPushMessageReceiver). Broadcasts arrive later, never inline.
 * - startWork: enables push and answers "bind" with error 0, app id "stand-in-app", user id
 *   USER_ID and channel id CHANNEL_ID (a decimal long). The api key is not checked.
 * - stopWork: disables push and answers "unbind" with error 0.
 * - setTags / delTags: add to / remove from the tag set and answer "set_tags" / "del_tags" with every
 *   given tag as succeeded; before startWork they answer ERROR_NOT_STARTED with every tag failed.
 * - listTags: answers "listtags" with the tag set (sorted); before startWork, ERROR_NOT_STARTED.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

public class PushManager {

    public static final String APP_ID = "stand-in-app";
    public static final String USER_ID = "stand-in-user-1";
    public static final String CHANNEL_ID = "3600000000000000001";
    /** Error code of a tag call made before startWork. */
    public static final int ERROR_NOT_STARTED = 1;

    private static final String PREFS = "baidu_push_stand_in";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_TAGS = "tags";
    private static final AtomicInteger requests = new AtomicInteger();

    private PushManager() {
    }

    public static boolean isPushEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ENABLED, false);
    }

    public static void startWork(Context context, int loginType, String apiKey) {
        prefs(context).edit().putBoolean(KEY_ENABLED, true).commit();
        Intent answer = answer(context, FrontiaPushMessageReceiver.METHOD_BIND, 0);
        answer.putExtra(FrontiaPushMessageReceiver.EXTRA_APP_ID, APP_ID);
        answer.putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, USER_ID);
        answer.putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, CHANNEL_ID);
        context.sendBroadcast(answer);
    }

    public static void stopWork(Context context) {
        prefs(context).edit().putBoolean(KEY_ENABLED, false).commit();
        context.sendBroadcast(answer(context, FrontiaPushMessageReceiver.METHOD_UNBIND, 0));
    }

    public static void setTags(Context context, List<String> tags) {
        changeTags(context, tags, true);
    }

    public static void delTags(Context context, List<String> tags) {
        changeTags(context, tags, false);
    }

    public static void listTags(Context context) {
        boolean started = isPushEnabled(context);
        Intent answer = answer(context, FrontiaPushMessageReceiver.METHOD_LIST_TAGS,
                started ? 0 : ERROR_NOT_STARTED);
        ArrayList<String> tags = started ? new ArrayList<String>(tagSet(context)) : new ArrayList<String>();
        answer.putStringArrayListExtra(FrontiaPushMessageReceiver.EXTRA_TAGS, tags);
        context.sendBroadcast(answer);
    }

    private static void changeTags(Context context, List<String> tags, boolean add) {
        boolean started = isPushEnabled(context);
        ArrayList<String> given = new ArrayList<String>(tags);
        if (started) {
            TreeSet<String> set = tagSet(context);
            if (add) {
                set.addAll(given);
            } else {
                set.removeAll(given);
            }
            prefs(context).edit().putStringSet(KEY_TAGS, set).commit();
        }
        Intent answer = answer(context,
                add ? FrontiaPushMessageReceiver.METHOD_SET_TAGS : FrontiaPushMessageReceiver.METHOD_DEL_TAGS,
                started ? 0 : ERROR_NOT_STARTED);
        answer.putStringArrayListExtra(FrontiaPushMessageReceiver.EXTRA_SUCCESS_TAGS,
                started ? given : new ArrayList<String>());
        answer.putStringArrayListExtra(FrontiaPushMessageReceiver.EXTRA_FAIL_TAGS,
                started ? new ArrayList<String>() : given);
        context.sendBroadcast(answer);
    }

    private static TreeSet<String> tagSet(Context context) {
        Set<String> stored = prefs(context).getStringSet(KEY_TAGS, Collections.<String>emptySet());
        return new TreeSet<String>(stored);
    }

    private static Intent answer(Context context, String method, int errorCode) {
        Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, method);
        intent.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, errorCode);
        intent.putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID, "stand-in-" + requests.incrementAndGet());
        return intent;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
