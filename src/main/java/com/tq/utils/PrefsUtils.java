/*
 * Stores any Serializable object in SharedPreferences as a Base64 string of its Java
 * serialization, and reads it back. A null object is stored as an empty string, and any caught
 * read failure yields null.
 */
package com.tq.utils;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * 偏好设置
 */
public class PrefsUtils {

	/**
	 * A null preferences object or an empty key throws IllegalArgumentException before anything is
	 * read or written.
	 */
	private static void checkArgs(SharedPreferences preferences, String key) {
		if (preferences == null || TextUtils.isEmpty(key)) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * 保存对象到共享参数
	 */
	public static boolean putObject(SharedPreferences preferences, String key,
			Object object) {
		checkArgs(preferences, key);
		boolean result = false;
		// Null is stored as an empty string, which getObject later reads back as null.
		if (object == null) {
			Editor editor = preferences.edit();
			editor.putString(key, "");
			result = editor.commit();
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos;
			try {
				oos = new ObjectOutputStream(baos);
				// An object that isn't Serializable fails here with an IOException, so false is
				// returned and nothing is written.
				oos.writeObject(object);
			} catch (IOException e) {
				e.printStackTrace();
				return result;
			}
			// getObject decodes with the same flag.
			String encoded = new String(Base64.encode(baos.toByteArray(),
					Base64.DEFAULT));
			Editor editor = preferences.edit();
			editor.putString(key, encoded);
			result = editor.commit();
		}
		return result;
	}

	/**
	 * 获取保存的对象，读取失败时返回null
	 */
	public static Object getObject(SharedPreferences preferences, String key,
			Object defObject) {
		checkArgs(preferences, key);
		Object object = null;
		// A missing key gives "", and that gives the same null result as a stored null.
		String stringBase64 = preferences.getString(key, "");
		byte[] decoded = Base64.decode(stringBase64.getBytes(), Base64.DEFAULT);
		ByteArrayInputStream bais = new ByteArrayInputStream(decoded);
		ObjectInputStream ois;
		try {
			// An empty byte array makes the ObjectInputStream constructor throw an IOException, so
			// object stays null.
			ois = new ObjectInputStream(bais);
			object = ois.readObject();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// Either the read object or null; callers cast it to the type they expect.
		return object;
	}

}
