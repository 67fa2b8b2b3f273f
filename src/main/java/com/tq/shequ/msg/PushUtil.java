/*
 * Wraps the push SDK's PushManager and keeps the push binding state in the application's shared
 * preferences. The push id, channel id and bind flag are stored under "push_id", "channel_id" and
 * "bind_flag", and read back with fallbacks of null, 0 and false. startWork starts the service
 * with the "api_key" value from the manifest metadata. unbind clears the flag and the cached tags,
 * then stops the service. setTags moves the device onto a single "garden"+gardenId tag.
 */
package com.tq.shequ.msg;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.tq.utils.NetworkUtils;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 百度推送辅助类
 */
public class PushUtil {

	/**
	 * 从应用的 AndroidManifest.xml 中获取指定 metadata
	 */
	public static String getMetaString(Context context, String key) {
		// A null context or key, a missing package, missing metadata or an absent key all make
		// this method return null.
		if (context == null || key == null) {
			return null;
		}
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = appInfo != null ? appInfo.metaData : null;
			return (metaData != null) ? metaData.getString(key) : null;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	/**
	 * 保存Push消息相关ID
	 */
	public static void savePushId(Context context, String pushId, long channelId) {
		// Both ids are written in one commit, so a reader never sees one without the other. The
		// context argument is not used.
		ShequApplication.getInstance().getPrefs().edit().putString("push_id", pushId)
				.putLong("channel_id", channelId).commit();
	}

	/**
	 * 保存Push绑定标志
	 */
	public static void saveBindFlag(Context context, boolean flag) {
		ShequApplication.getInstance().getPrefs().edit().putBoolean("bind_flag", flag).commit();
	}
	
	/**
	 * 检查Push服务是否已绑定
	 */
	public static boolean isBound(Context context) {
		return ShequApplication.getInstance().getPrefs().getBoolean("bind_flag",
				false);
	}

	/**
	 * 获取属于本用户的渠道 id
	 */
	public static long getChannelId(Context context) {
		return ShequApplication.getInstance().getPrefs().getLong("channel_id", 0);
	}

	/**
	 * 获取当前Push ID
	 */
	public static String getPushId(Context context) {
		return ShequApplication.getInstance().getPrefs().getString("push_id", null);
	}

	/**
	 * 停止Push功能
	 */
	public static void unbind(Context context) {
		// The bind flag and the cached tags are cleared before the service is stopped. Passing
		// null to replaceTags is how this class empties the tag cache.
		PushUtil.saveBindFlag(context, false);
		PushTagManager.replaceTags(null);
		PushManager.stopWork(context.getApplicationContext());
	}

	/**
	 * 启动Push功能
	 */
	public static void startWork(Context context) {
		Log.d("PushDebug", "====startWork===" + PushManager.isPushEnabled(context) + "==" + isBound(context) + "====");
		// 登录类型 0：使用 api_key
		PushManager.startWork(context.getApplicationContext(),
				0,
				PushUtil.getMetaString(context, "api_key"));
	}

	/**
	 * 设定标签
	 */
	public static void setTags(Context context) {
		String gardenId = ShequApplication.getInstance().getGardenId();
		// Nothing changes while offline or before a garden id is set. A later call has to apply
		// the tag.
		if (!NetworkUtils.isNetworkAvailable(context) || TextUtils.isEmpty(gardenId)) {
			return;
		}
		// For example, garden id "12" gives tag "garden12".
		String tag = "garden" + gardenId;
		HashSet<String> tags = PushTagManager.getTags();
		// The cached tag set decides whether any call is made. If the tag is already cached, the
		// service is not contacted.
		if (!tags.contains(tag)) {
			List<String> newTags = new ArrayList<String>();
			newTags.add(tag);
			PushManager.setTags(context, newTags);
			
			// Every cached tag is deleted after the new one is set. The new tag is not in that
			// set, so the device ends up with only the current garden tag. This method does not
			// update the cached set itself.
			if (!CollectionUtil.isEmpty(tags)) {
				List<String> oldTags = new ArrayList<String>();
				oldTags.addAll(tags);
				PushManager.delTags(context, oldTags);
			}

			PushManager.listTags(context);
		}
	}
}
