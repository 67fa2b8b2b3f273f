/*
 * Fetches the house address list for a session by sending sid, and turns the reply into a
 * HouseAddrListResponse. parse returns null on a JSONException.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class HouseAddrListRequest extends BaseRequest {
	
	private final String sid;

	public HouseAddrListRequest(String sid) {
		super("/houseAddrList");
		this.sid = sid;
	}

	@Override
	public RequestParams buildParams() {
		RequestParams params = super.buildParams();
		params.put("sid", sid);
		return params;
	}
	
	public HouseAddrListResponse parse(JSONObject json) {
		HouseAddrListResponse response = null;
        try {
            response = new HouseAddrListResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
	}

	@Override
	public int getMethod() {
		// Returns 2, as the other sid-based requests here do; priority stays at the base default.
		return 2;
 	}

	@Override
	public BasicResponse parseResponse(JSONObject json) {
		return parse(json);
	}
}
