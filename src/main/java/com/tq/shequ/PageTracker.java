/*
 * Static page lifecycle hooks that take a context or a page name; their bodies do no work.
 */
package com.tq.shequ;

import android.content.Context;

public class PageTracker {
	
	public static void onResume(Context context) {
	}

	public static void onPageStart(String pageName) {
	}
	public static void onPause(Context context) {
	}
	public static void onPageEnd(String pageName) {
	}
}
