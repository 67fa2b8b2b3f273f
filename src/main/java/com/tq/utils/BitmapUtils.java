package com.tq.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 图片工具
 */
public final class BitmapUtils {

	private BitmapUtils() {
	}

	/**
	 * Encodes the bitmap as PNG and returns the bytes as a stream (for an upload part).
	 */
	public static InputStream encodeBitmap(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return new ByteArrayInputStream(out.toByteArray());
	}
}
