/*
 * Submits a house address for a session by sending sid, gardenId and addr, and wraps the reply in
 * a HouseAddrResponse that adds no fields. Both getPriority and getMethod are overridden to return
 * 2.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class HouseAddrRequest  extends BaseRequest {
	
	private final String sid;
	private final String gardenId;
	private final String addr;

	public HouseAddrRequest(String sid, String gardenId, String addr) {
		super("/houseAddr");
		this.sid = sid;
		this.gardenId = gardenId;
		this.addr = addr;
	}

	@Override
	public RequestParams buildParams() {
		RequestParams params = super.buildParams();
		params.put("sid", sid);
		params.put("gardenId", gardenId);
		params.put("addr", addr);
		return params;
	}
	
	public HouseAddrResponse parse(JSONObject json) {
		HouseAddrResponse response = null;
        try {
            // Null is returned, after the stack trace is printed, when the reply cannot be parsed.
            response = new HouseAddrResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
	}

	@Override
	public int getPriority() {
		return 2;
	}

	@Override
	public int getMethod() {
		return 2;
	}

	@Override
	public BasicResponse parseResponse(JSONObject json) {
		return parse(json);
	}
}
