/*
 * Requests home-page data for one garden from "/firstPageData" and parses it into a
 * FirstPageResponse. The response keeps a reference to this request so it can reuse gardenId.
 */
package com.tq.shequ.api;

import android.util.Log;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstPageRequest extends BaseRequest {
	final String gardenId;
	
	public FirstPageRequest(String gardenId) {
		super("/firstPageData");
		this.gardenId = gardenId;
	}
	@Override
	public RequestParams buildParams(){
		RequestParams params = super.buildParams();
		params.put("gardenId", gardenId);
		// Every parameter set this method builds is written to the info log under the tag "debug".
		Log.i("debug", params.toString());
		return params;
	}
	public FirstPageResponse parseFirstPageResult(JSONObject json) {
		FirstPageResponse response = null;
		try {
			response = new FirstPageResponse(this,json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}
	@Override
	public BasicResponse parseResponse(JSONObject json) {
		return parseFirstPageResult(json);
	}
	
}
