package com.tq.shequ.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * These return the fallback or null only for a missing key or JSON null. A present value of an
 * unsuitable type still throws JSONException.
 */
public class JsonUtil {

	/**
	 * Returns the value mapped by {@code name} as a double, or {@code fallback}
	 * if there is no such mapping or it is null.
	 */
	public static double optDouble(JSONObject jObj, String name, double fallback) throws JSONException {
		return !jObj.isNull(name) ? jObj.getDouble(name) : fallback;
	}

	/**
	 * Returns the value mapped by {@code name} as an int, or {@code fallback}
	 * if there is no such mapping or it is null.
	 */
	 public static int optInt(JSONObject jObj, String name, int fallback) throws JSONException {
		// getInt truncates a double value, so 3.9 becomes 3.
		return !jObj.isNull(name) ? jObj.getInt(name) : fallback;
	 }

	 /**
	 * Returns the value mapped by {@code name} as a JSONArray, or null if there
	 * is no such mapping or it is null.
	 */
	 public static JSONArray optJSONArray(JSONObject jObj, String name) throws JSONException {
		return jObj.isNull(name) ? null : jObj.getJSONArray(name);
	 }

	 /**
	 * Returns the value mapped by {@code name}, coercing it if necessary.
	 * Returns null if there is no such mapping or it is null.
	 */
	 public static String optString(JSONObject jObj, String name) throws JSONException {
		return jObj.isNull(name) ? null : jObj.getString(name);
	 }

	 /**
	 * Returns the value mapped by {@code name} as a JSONObject, or null if there
	 * is no such mapping or it is null.
	 */
	 public static JSONObject optJSONObject(JSONObject jObj, String name) throws JSONException {
		return jObj.isNull(name) ? null : jObj.getJSONObject(name);
	 }
	
}
