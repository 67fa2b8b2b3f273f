package com.tq.shequ.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.tq.shequ.ShequApplication;
import com.tq.shequ.model.RepairOrderDetail;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local store of the user's repair-order records, keyed by order number. Each record is the
 * order's JSON (as the server sent it, with the status given on saving), kept in
 * SharedPreferences; local changes (cancelled, completed, evaluated) are merged into it so the
 * order screen can show them without a fetch. Cleared when the user changes.
 */
public class UserDataProvider {

	private static final String PREFS_NAME = "glob_user_objects";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static SharedPreferences prefs() {
		return prefs(ShequApplication.getInstance());
	}

	/**
	 * Stores a copy of json under orderNo, with its "status" set to status.
	 */
	public static synchronized void saveObject(String orderNo, int status, JSONObject json) {
		if (orderNo == null || json == null) {
			return;
		}
		try {
			JSONObject record = new JSONObject(json.toString());
			record.put("status", status);
			prefs().edit().putString(orderNo, record.toString()).apply();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The stored record of orderNo, or fallback when none is stored or it cannot be read.
	 */
	public static synchronized RepairOrderDetail getObjectRecord(Context context, String orderNo,
			RepairOrderDetail fallback) {
		JSONObject record = load(prefs(context), orderNo);
		if (record == null) {
			return fallback;
		}
		try {
			return new RepairOrderDetail(record);
		} catch (JSONException e) {
			e.printStackTrace();
			return fallback;
		}
	}

	/**
	 * The order was evaluated: status -1 and the scores and text as "evaluateInfo".
	 */
	public static synchronized void saveEvaluation(String orderNo, int qualityScore,
			int attitudeScore, int speedScore, String content) {
		SharedPreferences prefs = prefs();
		JSONObject record = load(prefs, orderNo);
		if (record == null) {
			return;
		}
		try {
			JSONObject evaluateInfo = new JSONObject();
			evaluateInfo.put("qualityScore", qualityScore);
			evaluateInfo.put("attitudeScore", attitudeScore);
			evaluateInfo.put("speedScore", speedScore);
			evaluateInfo.put("content", content);
			record.put("evaluateInfo", evaluateInfo);
			record.put("status", -1);
			prefs.edit().putString(orderNo, record.toString()).apply();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** The order was cancelled: status -2. */
	public static void markDeleted(String orderNo) {
		setStatus(orderNo, -2);
	}

	/** The user confirmed the repair done: status 5. */
	public static void markCompleted(String orderNo) {
		setStatus(orderNo, 5);
	}

	/** Forgets every record (the user changed). */
	public static synchronized void clearObjects() {
		prefs().edit().clear().apply();
	}

	private static synchronized void setStatus(String orderNo, int status) {
		SharedPreferences prefs = prefs();
		JSONObject record = load(prefs, orderNo);
		if (record == null) {
			return;
		}
		try {
			record.put("status", status);
			prefs.edit().putString(orderNo, record.toString()).apply();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static JSONObject load(SharedPreferences prefs, String orderNo) {
		String text = orderNo != null ? prefs.getString(orderNo, null) : null;
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}
}
