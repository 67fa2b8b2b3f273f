/*
 * Keeps the signed-in user's state in a lazily created singleton and mirrors it into the
 * "glob_user_data" and "glob_house_data" preference files, so restoreSession can rebuild it after
 * a restart. Every static accessor reaches the single instance through getInstance. Writers commit
 * to preferences alongside updating memory, then send a local "changeUserInfo" or "notifyRemain"
 * broadcast so screens refresh. login calls reset to drop the previous user's house list, stored
 * objects and list caches. Each PrefsListCache is created on first request and kept in cacheMap.
 */
package com.tq.shequ;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.tq.utils.PrefsUtils;
import com.tq.shequ.model.FormFields;
import com.tq.shequ.model.RepairOrder;
import com.tq.shequ.model.User;
import com.tq.shequ.provider.UserDataProvider;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.ServerSyncHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UserSession {
	private String userHead;
	private String userNick;
	private String userPhone;
	private String userId;
	private String sid;
	private boolean loggedIn;
	/**
	 * Persisted as "glob_reply_denied"; restoreSession reads it back only when a sid is stored and
	 * otherwise sets it to false.
	 */
	private boolean replyDenied;
	/**
	 * Unread counts are paired with the timestamp of the update that set them; an update older
	 * than the stored time is rejected, so a late response cannot overwrite a newer count.
	 */
	private int notificationRemain;
	private long notificationTime;
	private int feedbackRemain;
	private long feedbackTime;
	/**
	 * Maps a list key such as "glob_my_report" to its PrefsListCache; entries are never removed,
	 * only cleared in reset.
	 */
	private HashMap cacheMap = new HashMap();
	/**
	 * Null until first read, then filled from preferences or with an empty list; reset sets it
	 * back to null to force a reload.
	 */
	private ArrayList houseList;
	/**
	 * -1 marks "not loaded yet"; loadHouseList replaces it with the stored value, or with 1 when
	 * none is stored.
	 */
	private int houseInit = -1;
	
	private static UserSession instance;
	
	private UserSession() {
	}
	
	/**
	 * True once the server has refused a post with code 11 (setReplyDenied).
	 */
	public static boolean isFeatureDisabled() {
		return getInstance().replyDenied;
	}
	
	public static boolean isLoggedIn() {
		return getInstance().loggedIn;
	}
	
	/**
	 * Empty input or a logged-out session gives false even when the strings match.
	 */
	public static boolean isCurrentSid(String sid) {
		UserSession us = getInstance();
		return us.loggedIn && !TextUtils.isEmpty(sid) && sid.equals(us.sid);
	}
	
	/**
	 * After logout userId is still held in memory, but this check ignores it because loggedIn is
	 * false.
	 */
	public static boolean isCurrentUserId(String userId) {
		UserSession us = getInstance();
		return us.loggedIn && !TextUtils.isEmpty(userId) && userId.equals(us.userId);
	}
	
	public static String getUserId() {
		return getInstance().userId;
	}
	
	public static String getSid() {
		return getInstance().sid;
	}
	
	public static String getUserNick() {
		return getInstance().userNick;
	}
	
	public static String getUserHead() {
		return getInstance().userHead;
	}
	
	public static String getUserPhone() {
		return getInstance().userPhone;
	}
	
	/**
	 * A stored non-empty sid is what decides whether the session counts as logged in. Until this
	 * runs after a process start, the getters return field defaults (null, false, 0).
	 */
	public static void restoreSession() {
		Context context = ShequApplication.getInstance();
		SharedPreferences prefs = context.getSharedPreferences("glob_user_data", Context.MODE_PRIVATE);
		UserSession us = getInstance();
		us.sid = prefs.getString("glob_user_sid", null);
		// Without a sid only the flags and counters are reset; the name, phone, id and head fields
		// keep whatever they held.
		if (TextUtils.isEmpty(us.sid)) {
			us.loggedIn = false;
			us.replyDenied = false;
			us.notificationRemain = 0;
			us.notificationTime = 0L;
			us.feedbackRemain = 0;
			us.feedbackTime = 0L;
		} else {
			us.userHead = prefs.getString("glob_user_head", null);
			us.userNick = prefs.getString("glob_user_nick", null);
			us.userPhone = prefs.getString("glob_user_phone", null);
			us.userId = prefs.getString("glob_user_id", null);
			us.loggedIn = true;
			us.replyDenied = prefs.getBoolean("glob_reply_denied", false);
			us.notificationRemain = prefs.getInt("glob_notification_remain", 0);
			us.notificationTime = prefs.getLong("glob_notification_time", 0L);
			us.feedbackRemain = prefs.getInt("glob_feedback_remain", 0);
			us.feedbackTime = prefs.getLong("glob_feedback_time", 0L);
		}
	}
	
	/**
	 * Ignores the call unless sid and user are present and the user has a phone. Order matters:
	 * reset and ShoppingCart.clear2 run first, so any previous user's data is gone before the new
	 * identity is written. Then the broadcast, the "shequ_change_garden" flag and
	 * ServerSyncHelper.syncGardenChange follow.
	 */
	public static void login(String sid, User user) {
		if (TextUtils.isEmpty(sid) || user == null || 
				TextUtils.isEmpty(user.getPhone())) {
			return;
		}
		UserSession us = getInstance();
		us.reset();
		ShoppingCart.clear2();
		Context context = ShequApplication.getInstance();
		SharedPreferences prefs = context.getSharedPreferences("glob_user_data", Context.MODE_PRIVATE);
		// commit writes synchronously, so restoreSession in a later process sees the new user even
		// if the app stops right after login.
		prefs.edit().putString("glob_user_id", user.getId()).
				putString("glob_user_nick", user.getNickName()).
				putString("glob_user_phone", user.getPhone()).
				putString("glob_user_head", user.getLogo()).
				putString("glob_user_sid", sid).commit();
		us.userHead = user.getLogo();
		us.userNick = user.getNickName();
		us.userPhone = user.getPhone();
		us.userId = user.getId();
		us.sid = sid;
		us.loggedIn = true;
		LocalBroadcastManager.getInstance(ShequApplication.getInstance()).
				sendBroadcast(new Intent("tianque.intent.action.changeUserInfo"));

		ShequApplication.getInstance().getPrefs().edit().
				putBoolean("shequ_change_garden", true).commit();
		ServerSyncHelper.syncGardenChange();
	}
	
	/**
	 * Clears six preference files. The in-memory house list and list caches are only cleared by
	 * reset, which the next login runs.
	 */
	public static void logout() {
		SharedPreferences prefs = ShequApplication.getInstance().
				getSharedPreferences("glob_my_forum_data", Context.MODE_PRIVATE);
		prefs.edit().clear().commit();
		prefs = ShequApplication.getInstance().
				getSharedPreferences("glob_house_data", Context.MODE_PRIVATE);
		prefs.edit().clear().commit();
		prefs = ShequApplication.getInstance().
				getSharedPreferences("glob_user_data", Context.MODE_PRIVATE);
		prefs.edit().clear().commit();
		prefs = ShequApplication.getInstance().
				getSharedPreferences("glob_message_data", Context.MODE_PRIVATE);
		prefs.edit().clear().commit();
		prefs = ShequApplication.getInstance().
				getSharedPreferences("glob_event", Context.MODE_PRIVATE);
		prefs.edit().clear().commit();
		prefs = ShequApplication.getInstance().
				getSharedPreferences("glob_order_file", Context.MODE_PRIVATE);
		prefs.edit().clear().commit();
		// Name, phone, head and userId stay in memory; checks that depend on loggedIn now ignore
		// them.
		UserSession us = getInstance();
		us.loggedIn = false;
		us.replyDenied = false;
		us.sid = null;
		us.notificationRemain = 0;
		us.notificationTime = 0L;
		us.feedbackRemain = 0;
		us.feedbackTime = 0L;
		// notifyRemain is sent as well because both counters have just dropped to 0.
		LocalBroadcastManager.getInstance(ShequApplication.getInstance()).
				sendBroadcast(new Intent("tianque.intent.action.notifyRemain"));
		LocalBroadcastManager.getInstance(ShequApplication.getInstance()).
				sendBroadcast(new Intent("tianque.intent.action.changeUserInfo"));
	}
	
	/**
	 * Skips empty values and values equal to the current one, so an unchanged value causes no
	 * preference write and no broadcast; setUserNick follows the same rule.
	 */
	public static void setUserHead(String head) {
		UserSession us = getInstance();
		if (TextUtils.isEmpty(head) || head.equals(us.userHead)) {
			return;
		}
		Context context = ShequApplication.getInstance();
		SharedPreferences prefs = context.getSharedPreferences("glob_user_data", Context.MODE_PRIVATE);
		prefs.edit().putString("glob_user_head", head).commit();
		us.userHead = head;
		LocalBroadcastManager.getInstance(ShequApplication.getInstance()).
				sendBroadcast(new Intent("tianque.intent.action.changeUserInfo"));
	}
	
	public static void setUserNick(String nick) {
		UserSession us = getInstance();
		if (TextUtils.isEmpty(nick) || nick.equals(us.userNick)) {
			return;
		}
		Context context = ShequApplication.getInstance();
		SharedPreferences prefs = context.getSharedPreferences("glob_user_data", Context.MODE_PRIVATE);
		prefs.edit().putString("glob_user_nick", nick).commit();
		us.userNick = nick;
		LocalBroadcastManager.getInstance(ShequApplication.getInstance()).
				sendBroadcast(new Intent("tianque.intent.action.changeUserInfo"));
	}

	/**
	 * Unlike the other setters, this writes even when the value is unchanged and sends no
	 * broadcast.
	 */
	public static void setReplyDenied(boolean denied) {
		UserSession us = getInstance();
		Context context = ShequApplication.getInstance();
		SharedPreferences prefs = context.getSharedPreferences("glob_user_data", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("glob_reply_denied", denied).commit();
		us.replyDenied = denied;
	}

	public static int getNotificationRemain() {
		return getInstance().notificationRemain;
	}

	/**
	 * Accepts the count only when timestamp is not older than the stored one and remain is
	 * non-negative, and returns whether it was applied. Example: with stored time 100, a call with
	 * (90, 3) returns false and changes nothing, while (100, 0) is accepted, stores 0 and
	 * broadcasts notifyRemain.
	 */
	public static boolean updateNotificationRemain(long timestamp, int remain) {
		boolean result = false;
		UserSession us = getInstance();
		if (timestamp >= us.notificationTime && remain >= 0) {
			Context context = ShequApplication.getInstance();
			SharedPreferences prefs = context.getSharedPreferences("glob_user_data", Context.MODE_PRIVATE);
			prefs.edit().putInt("glob_notification_remain", remain).
					putLong("glob_notification_time", timestamp).commit();
			us.notificationRemain = remain;
			us.notificationTime = timestamp;
			LocalBroadcastManager.getInstance(ShequApplication.getInstance()).
					sendBroadcast(new Intent("tianque.intent.action.notifyRemain"));
			result = true;
		}
		return result;
	}

	public static int getFeedbackRemain() {
		return getInstance().feedbackRemain;
	}

	/**
	 * Uses the same timestamp and non-negative rule as updateNotificationRemain for the feedback
	 * count; both send the notifyRemain broadcast.
	 */
	public static boolean updateFeedbackRemain(long timestamp, int remain) {
		boolean result = false;
		UserSession us = getInstance();
		if (timestamp >= us.feedbackTime && remain >= 0) {
			Context context = ShequApplication.getInstance();
			SharedPreferences prefs = context.getSharedPreferences("glob_user_data", Context.MODE_PRIVATE);
			prefs.edit().putInt("glob_feedback_remain", remain).
					putLong("glob_feedback_time", timestamp).commit();
			us.feedbackRemain = remain;
			us.feedbackTime = timestamp;
			LocalBroadcastManager.getInstance(ShequApplication.getInstance()).
					sendBroadcast(new Intent("tianque.intent.action.notifyRemain"));
			result = true;
		}
		return result;
	}
	
	/**
	 * Loads lazily on the first call and never returns null, because loadHouseList substitutes an
	 * empty list.
	 */
	public static ArrayList getHouseList() {
		UserSession us = getInstance();
		if (us.houseList == null) {
			us.loadHouseList();
		}
		return us.houseList;
	}
	
	/**
	 * Loading here also rereads houseList from preferences, replacing any list already in memory.
	 */
	public static int getHouseInit() {
		UserSession us = getInstance();
		if (us.houseInit == -1) {
			us.loadHouseList();
		}
		return us.houseInit;
	}
	
	private void loadHouseList() {
		SharedPreferences prefs = ShequApplication.getInstance().
				getSharedPreferences("glob_house_data", Context.MODE_PRIVATE);
		// PrefsUtils.getObject reads the list stored under "glob_house"; a missing entry yields
		// the null default, which is then replaced by an empty list.
		houseList = (ArrayList) PrefsUtils.getObject(prefs, "glob_house", null);
		if (houseList == null) {
			houseList = new ArrayList();
		}
		houseInit = prefs.getInt("glob_house_init", 1);
	}
	
	/**
	 * A null argument becomes an empty list in memory. A null or empty list removes the
	 * "glob_house" entry instead of storing an empty object, so a later load gives a new empty
	 * list either way.
	 */
	public static void setHouseList(ArrayList list) {
		SharedPreferences prefs = ShequApplication.getInstance().
				getSharedPreferences("glob_house_data", Context.MODE_PRIVATE);
		UserSession us = getInstance();
		if (list == null) {
			us.houseList = new ArrayList();
		} else {
			us.houseList = list;
		}
		if (CollectionUtil.isEmpty(list)) {
			prefs.edit().remove("glob_house").commit();
		} else {
			PrefsUtils.putObject(prefs, "glob_house", us.houseList);
		}
	}
	
	public static void setHouseInit(int init) {
		getInstance().houseInit = init;
		Context context = ShequApplication.getInstance();
		SharedPreferences sp = context.getSharedPreferences("glob_house_data", Context.MODE_PRIVATE);
		sp.edit().putInt("glob_house_init", init).commit();
	}
	
	/**
	 * Searches the FormFields entries linearly, comparing getValue with id, and returns the label
	 * of the first match, or null when nothing matches.
	 */
	public static String getHouseValueById(String id) {
		ArrayList list = getHouseList();
		String value = null;
		int size = CollectionUtil.isEmpty(list) ? 0 : list.size();
		for (int i = 0; i < size; ++i) {
			if (((FormFields) list.get(i)).getValue().equals(id)) {
				value = ((FormFields) list.get(i)).getLabel();
				break;
			}
		}
		return value;
	}
	
	/**
	 * Does the same lookup with the current garden id but returns "" on no match. Example: entries
	 * (value "g1", label "A") and (value "g2", label "B") with garden id "g2" give "B"; garden id
	 * "g3" gives "".
	 */
	public static String getCurrentHouseValue() {
		ArrayList list = getHouseList();
		String value = "";
		String gardenId = ShequApplication.getInstance().getGardenId();
		int size = CollectionUtil.isEmpty(list) ? 0 : list.size();
		for (int i = 0; i < size; ++i) {
			if (((FormFields) list.get(i)).getValue().equals(gardenId)) {
				value = ((FormFields) list.get(i)).getLabel();
				break;
			}
		}
		return value;
	}
	
	/**
	 * Called only from login. Clearing the list before nulling it empties it for any caller still
	 * holding the same object, and houseInit returns to -1 so both are reloaded from preferences
	 * on next access.
	 */
	private void reset() {
		if (houseList != null) {
			houseList.clear();
		}
		houseList = null;
		houseInit = -1;
		UserDataProvider.clearObjects();
		// Cache objects stay in cacheMap and are cleared rather than replaced, so references that
		// callers already hold are still the ones the session uses.
		Iterator<Map.Entry<String, PrefsListCache>> it = cacheMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, PrefsListCache> entry = it.next();
			entry.getValue().clear();
		}
	}
	
	/**
	 * Each list getter returns one shared PrefsListCache per key, built on first request from a
	 * preference file and key. Report, express, suggestion and both maintenance lists live in
	 * "glob_event", orders in "glob_order_file", topics and replies in "glob_my_forum_data", and
	 * notifications and feedback in "glob_message_data".
	 */
	public static PrefsListCache getMyReportData() {
		UserSession us = getInstance();
		PrefsListCache cache;
		if (us.cacheMap.containsKey("glob_my_report")) {
			cache = (PrefsListCache) us.cacheMap.get("glob_my_report");
		} else {
			cache = new PrefsListCache("glob_event", "glob_my_report");
			us.cacheMap.put("glob_my_report", cache);
		}
		return cache;
	}
	
	public static PrefsListCache getMyOrderData() {
		UserSession us = getInstance();
		PrefsListCache cache;
		if (us.cacheMap.containsKey("glob_my_Order")) {
			cache = (PrefsListCache) us.cacheMap.get("glob_my_Order");
		} else {
			cache = new PrefsListCache("glob_order_file", "glob_my_Order");
			us.cacheMap.put("glob_my_Order", cache);
		}
		return cache;
	}
	
	public static PrefsListCache getMyExpressData() {
		UserSession us = getInstance();
		PrefsListCache cache;
		if (us.cacheMap.containsKey("glob_my_express")) {
			cache = (PrefsListCache) us.cacheMap.get("glob_my_express");
		} else {
			cache = new PrefsListCache("glob_event", "glob_my_express");
			us.cacheMap.put("glob_my_express", cache);
		}
		return cache;
	}
	
	public static PrefsListCache getMySuggestionData() {
		UserSession us = getInstance();
		PrefsListCache cache;
		if (us.cacheMap.containsKey("glob_my_suggestion")) {
			cache = (PrefsListCache) us.cacheMap.get("glob_my_suggestion");
		} else {
			cache = new PrefsListCache("glob_event", "glob_my_suggestion");
			us.cacheMap.put("glob_my_suggestion", cache);
		}
		return cache;
	}
	
	public static PrefsListCache getMyTopicData() {
		UserSession us = getInstance();
		PrefsListCache cache;
		if (us.cacheMap.containsKey("glob_my_topic")) {
			cache = (PrefsListCache) us.cacheMap.get("glob_my_topic");
		} else {
			cache = new PrefsListCache("glob_my_forum_data", "glob_my_topic");
			us.cacheMap.put("glob_my_topic", cache);
		}
		return cache;
	}
	
	public static PrefsListCache getMyReplyData() {
		UserSession us = getInstance();
		PrefsListCache cache;
		if (us.cacheMap.containsKey("glob_my_reply")) {
			cache = (PrefsListCache) us.cacheMap.get("glob_my_reply");
		} else {
			cache = new PrefsListCache("glob_my_forum_data", "glob_my_reply");
			us.cacheMap.put("glob_my_reply", cache);
		}
		return cache;
	}
	
	public static PrefsListCache getNotificationData() {
		UserSession us = getInstance();
		PrefsListCache cache;
		if (us.cacheMap.containsKey("glob_notification")) {
			cache = (PrefsListCache) us.cacheMap.get("glob_notification");
		} else {
			cache = new PrefsListCache("glob_message_data", "glob_notification");
			us.cacheMap.put("glob_notification", cache);
		}
		return cache;
	}
	
	public static PrefsListCache getFeedbackData() {
		UserSession us = getInstance();
		PrefsListCache cache;
		if (us.cacheMap.containsKey("glob_feedback")) {
			cache = (PrefsListCache) us.cacheMap.get("glob_feedback");
		} else {
			cache = new PrefsListCache("glob_message_data", "glob_feedback");
			us.cacheMap.put("glob_feedback", cache);
		}
		return cache;
	}
	
	public static PrefsListCache getMaintenAllData() {
		UserSession us = getInstance();
		PrefsListCache cache;
		if (us.cacheMap.containsKey("glob_mainten_all")) {
			cache = (PrefsListCache) us.cacheMap.get("glob_mainten_all");
		} else {
			cache = new PrefsListCache("glob_event", "glob_mainten_all");
			us.cacheMap.put("glob_mainten_all", cache);
		}
		return cache;
	}
	
	public static PrefsListCache getMaintenUnfinishData() {
		UserSession us = getInstance();
		PrefsListCache cache;
		if (us.cacheMap.containsKey("glob_mainten_unfinish")) {
			cache = (PrefsListCache) us.cacheMap.get("glob_mainten_unfinish");
		} else {
			cache = new PrefsListCache("glob_event", "glob_mainten_unfinish");
			us.cacheMap.put("glob_mainten_unfinish", cache);
		}
		return cache;
	}
	
	/**
	 * Removes the first unfinished repair order whose getOrderNo equals id and saves the shortened
	 * list with its existing last-refresh time and mode, so only the contents change. Example:
	 * orders [A, B, C] with id B give index 1 and save [A, C]; an unknown id leaves the cache
	 * unchanged and unsaved.
	 */
	public static void removeItemById(String id) {
		PrefsListCache cache = UserSession.getMaintenUnfinishData();
		ArrayList list = cache.getItems();
		int size = list.size();
		int index = -1;
		for (int i = 0; i < size; ++i) {
			if (((RepairOrder) list.get(i)).getOrderNo().equals(id)) {
				index = i;
				break;
			}
		}
		if (index >= 0) {
			list.remove(index);
			cache.save(list, cache.getLastRefresh(), cache.getMode());
		}
	}
	
	/**
	 * Creates the instance on first use, with a second check inside a class-level lock so that
	 * concurrent first calls build only one instance; later calls skip the lock.
	 */
	private static UserSession getInstance() {
		if (instance == null) {
			synchronized (UserSession.class) {
				if (instance == null) {
					instance = new UserSession();
				}
			}
		}
		return instance;
	}
}
