package com.tq.shequ.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the cities that have gardens. Only the base params are sent.
 */
public class CityListRequest extends BaseRequest {

	public CityListRequest() {
		super("/cityList");
	}

	/**
	 * Returns null on JSONException. The exception is only printed.
	 */
	public CityListResponse parseCityListResult(JSONObject json) {
		CityListResponse response = null;
		try {
			response = new CityListResponse(this, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public BasicResponse parseResponse(JSONObject json) {
		return parseCityListResult(json);
	}

}
