package com.tq.lib.utils;

import android.content.Context;

import java.io.File;

/**
 * Cache directories.
 */
public final class StorageUtils {

	private StorageUtils() {
	}

	/**
	 * The cache directory dir (e.g. "ihome/image"), created if missing: on external storage when it
	 * is mounted and writable, else the app's own cache directory.
	 */
	public static File getCacheDir(Context context, String dir) {
		return com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(context, dir);
	}
}
