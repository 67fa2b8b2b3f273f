/*
 * Reports whether the device has a connected active network. It returns false instead of failing
 * when the context, the connectivity service or the active network info is missing; isAvailable
 * only delegates.
 */
package com.tq.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public final class NetworkUtils {

	private NetworkUtils() {
	}

	/**
	 * True when the active network exists and is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// This is null when no network is active.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Same as {@link #isNetworkAvailable(Context)}.
	 */
	public static boolean isAvailable(Context context) {
		return isNetworkAvailable(context);
	}
}
