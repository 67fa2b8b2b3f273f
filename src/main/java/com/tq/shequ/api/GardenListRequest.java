/*
 * Lists the gardens in a city through "/gardenList", optionally filtered by a search keyword, and
 * parses the reply into a GardenListResponse.
 */
package com.tq.shequ.api;

import android.text.TextUtils;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GardenListRequest extends BaseRequest {
	private final String cityId;
	private String keyword;

	public GardenListRequest(String cityId, String keyword) {
		super("/gardenList");
		this.cityId = cityId;
		this.keyword = keyword;
	}

	@Override
	public RequestParams buildParams() {
		RequestParams params = super.buildParams();
		params.put("cityId", cityId);
		// TextUtils.isEmpty is true for both null and "", so in either case the "q" parameter is
		// left out rather than sent blank.
		if (!TextUtils.isEmpty(keyword)) {
			params.put("q", keyword);
		}
		return params;
	}

	public GardenListResponse parseGardenListResult(JSONObject json) {
		GardenListResponse response = null;
		try {
			response = new GardenListResponse(this,json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public BasicResponse parseResponse(JSONObject json) {
		return parseGardenListResult(json);
	}

}
