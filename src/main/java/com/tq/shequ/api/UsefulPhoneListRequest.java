/*
 * Requests the useful phone list of one garden. buildParams adds gardenId to the base params, and
 * the reply is parsed into a UsefulPhoneListResponse holding the grouped phones.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有用电话列表请求
 */
public class UsefulPhoneListRequest extends BaseRequest {

	private final String gardenId;

	public UsefulPhoneListRequest(String gardenId) {
		super("/usefulPhoneList");
		this.gardenId = gardenId;
	}

	@Override
	public RequestParams buildParams() {
		RequestParams params = super.buildParams();
		params.put("gardenId", gardenId);
		return params;
	}

	/**
	 * Returns null on JSONException. The exception is only printed.
	 */
	public UsefulPhoneListResponse parseUsefulPhoneList(JSONObject json) {
		UsefulPhoneListResponse response = null;
		try {
			response = new UsefulPhoneListResponse(this, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public BasicResponse parseResponse(JSONObject json) {
		// Delegates to parseUsefulPhoneList, so a reply that cannot be parsed reaches callers as
		// null.
		return parseUsefulPhoneList(json);
	}

}
