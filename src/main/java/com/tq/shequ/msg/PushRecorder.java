/*
 * Sends push arrival and open reports to the server, keeping them in shared preferences whenever
 * they cannot be sent. reportArrive and reportOpen send at once when the network is up and
 * otherwise append the id to a comma-joined list under "push_arrive" or "push_open". Failed
 * replies reach ArriveCallback or OpenCallback, which append to the same lists through
 * appendToPref. retryPending reads both lists, clears them and reports each id again, so an id
 * that fails again is queued once more.
 */
package com.tq.shequ.msg;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tq.utils.NetworkUtils;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.PushSuccessRequest;
import com.tq.shequ.api.ViewPushRequest;

/**
 * 推送阅读和接收的记录器
 */
public class PushRecorder {

	/**
	 * 将缓存的阅读和接收记录发送给服务器
	 */
	public static void retryPending(Context context) {
		// 网络可用
		if (NetworkUtils.isNetworkAvailable(context)) {
			// Both lists are read before the keys are removed, and removed before any report is
			// sent. The reports below may append failed or offline ids to these same keys, so
			// clearing afterwards would erase them.
			SharedPreferences prefs = ShequApplication.getInstance().getPrefs();
			String openIds = prefs.getString("push_open", null);
			String arriveIds = prefs.getString(
					"push_arrive", null);
			// 先清空
			prefs.edit().remove("push_arrive")
					.remove("push_open")
					.commit();

			// 发送记录
			if (!TextUtils.isEmpty(arriveIds)) {
				// The stored value is comma-joined, so "a,b" gives two reports. Repeated ids are
				// not merged and are each sent.
				for (String pushId : arriveIds.split(",")) {
					reportArrive(context, pushId);
				}
			}
			// 发送记录
			if (!TextUtils.isEmpty(openIds)) {
				for (String pushId : openIds.split(",")) {
					reportOpen(context, pushId);
				}
			}
		}
	}

	/**
	 * 写入接收日志，网络可用则直接发送，否则写入本地
	 */
	public static void reportArrive(Context context, String pushId) {
		// Empty ids are dropped here, so nothing empty is written into the stored lists.
		if (TextUtils.isEmpty(pushId)) {
			return;
		}
		// 可用网络
		if (NetworkUtils.isNetworkAvailable(context)) {
			PushSuccessRequest request = new PushSuccessRequest(pushId);
			// ArriveCallback is passed to the handler along with the request; on a failed reply
			// that callback writes the id back under "push_arrive".
			new ApiResponseHandler(request, new ArriveCallback(pushId));
			ApiClient.send(request);
		} else {
			appendToPref("push_arrive", pushId);
		}
	}

	/**
	 * 写入阅读日志，网络可用则直接发送，否储存入本地
	 */
	public static void reportOpen(Context context, String pushId) {
		if (TextUtils.isEmpty(pushId)) {
			return;
		}
		// 发送
		if (NetworkUtils.isNetworkAvailable(context)) {
			ViewPushRequest request = new ViewPushRequest(pushId);
			new ApiResponseHandler(request, new OpenCallback(pushId));
			ApiClient.send(request);
		} else {
			appendToPref("push_open", pushId);
		}
	}

	/**
	 * Appends one id to the comma-joined list under the given key, e.g. stored "a" plus "b"
	 * becomes "a,b". Ids must not contain a comma, because retryPending splits on it. The write
	 * uses commit, so it finishes before the method returns.
	 */
	static void appendToPref(final String key, final String pushId) {
		SharedPreferences prefs = ShequApplication.getInstance().getPrefs();
		String oldIds = prefs.getString(key, null);
		if (TextUtils.isEmpty(oldIds)) {
			prefs.edit().putString(key, pushId).commit();
		} else {
			prefs.edit().putString(key, oldIds + "," + pushId).commit();
		}
	}
}
