package com.tq.shequ.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapSaver {

	public static  int SAVE_EXISTS = 1;
	public static  int SAVE_ERROR = -1;
	public static  int SAVE_INVALID = -2;
	public static  int SAVE_SUCCESS = 0;

	/**
	 * Results: SAVE_INVALID for a null bitmap or a null media store uri, SAVE_EXISTS without
	 * writing, SAVE_ERROR on write failure, otherwise SAVE_SUCCESS.
	 */
	public static int saveBitmapToGallery(ContentResolver resolver, String displayName, Bitmap bitmap) {
		if(bitmap == null) {
			return SAVE_INVALID;
		}
		
		int result = SAVE_SUCCESS;
		
		String dirPath = Environment.getExternalStoragePublicDirectory("ihome").getAbsolutePath();
		
		String title = displayName.replace(".png", "");
		if(title.lastIndexOf("/") >= 0) {
			title = title.substring(title.lastIndexOf("/") + 1, title.length());
		}
		String path = dirPath + '/' + title + ".png";
		
		// write the bitmap to the file, then insert it into the media store
		BufferedOutputStream out = null;
		File file = null;
		try {
			File dirFile = new File(dirPath);
			if(!dirFile.exists()) {
				dirFile.mkdirs();
			}
			
			file = new File(path);
			// An existing file with the same name is never overwritten.
			if (file.exists()) {
				return SAVE_EXISTS;
			}
			
			out = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return SAVE_ERROR;
		} finally {
			if(out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		Uri uri = null;
		ContentValues values = new ContentValues(8);
		values.put(Images.Media.TITLE, title);
		values.put(Images.Media.DISPLAY_NAME, title + ".png");
		values.put(Images.Media.MIME_TYPE, "image/png");
		values.put(Images.ImageColumns.ORIENTATION, 0);
		// No Images.Media.DATA: the media store refuses a caller-set file path (Android 10 and later).
		// The size is read after the stream is closed in finally, so it counts the written bytes.
		values.put(Images.ImageColumns.SIZE, file.length());
		values.put(Images.ImageColumns.WIDTH, bitmap.getWidth());
		values.put(Images.ImageColumns.HEIGHT, bitmap.getHeight());
		
		try {
			uri = resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
			if(uri != null) {
				writeBitmapToUri(resolver, uri, bitmap);
			}
		} catch (Throwable e) {
			// If the insert or the write throws, the row and the file are deleted. uri is null,
			// so the result is SAVE_INVALID.
			if(uri != null) {
				resolver.delete(uri, null, null);
				uri = null;
			}
			file.delete();
		}

		if(uri == null) {
			result = SAVE_INVALID;
		}
		
		return result;
	}

	private static void writeBitmapToUri(ContentResolver resolver, Uri uri, Bitmap bitmap) throws IOException {
		OutputStream os = resolver.openOutputStream(uri);
		if(os == null) {
			throw new IOException("no output stream for " + uri);
		}
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.flush();
		} finally {
			os.close();
		}
	}
}
