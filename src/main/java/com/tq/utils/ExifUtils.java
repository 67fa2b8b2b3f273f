package com.tq.utils;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * EXIF 工具
 */
public final class ExifUtils {

	private ExifUtils() {
	}

	/**
	 * The rotation the picture at path needs, from its EXIF orientation: 0, 90, 180 or 270.
	 * 0 for any other orientation or when the file cannot be read.
	 */
	public static int readExifOrientation(String path) {
		if (path == null) {
			return 0;
		}
		int orientation;
		try {
			ExifInterface exif = new ExifInterface(path);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			return 0;
		} catch (RuntimeException e) {
			return 0;
		}
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}
}
