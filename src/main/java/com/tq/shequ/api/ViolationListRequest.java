/*
 * Pages through the session's vehicle violation reports at "/ihomeVehicleViolationList". It sends
 * the session id, page size and lastId, and parses the reply into a ViolationListResponse.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ViolationListRequest extends BaseRequest {
	private final String sid;
	private final int pageSize;
	private final String lastId;

	public ViolationListRequest(String sid, int pageSize, String lastId) {
		super("/ihomeVehicleViolationList");
		this.pageSize = pageSize;
		this.lastId = lastId;
		this.sid = sid;
	}

	@Override
	public RequestParams buildParams() {
		RequestParams params = super.buildParams();
		params.put("sid", sid);
		// The page size goes out as a decimal string, so 10 is sent as "10". lastId is added
		// unchanged.
		params.put("pageSize", String.valueOf(pageSize));
		params.put("lastId", lastId);
		return params;
	}

	public ViolationListResponse parseViolationListResult(JSONObject json) {
		ViolationListResponse response = null;
		try {
			response = new ViolationListResponse(this,json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null means the reply failed to parse.
		return response;
	}
	
	public int getVersion(){
		return 2;
	}

	@Override
	public BasicResponse parseResponse(JSONObject json) {
		return parseViolationListResult(json);
	}

}
