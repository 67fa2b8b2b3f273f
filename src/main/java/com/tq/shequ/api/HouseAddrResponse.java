/*
 * Wraps the reply to an address submission and keeps the request alongside whatever BasicResponse
 * reads from the JSON.
 */
package com.tq.shequ.api;

import org.json.JSONException;
import org.json.JSONObject;

public class HouseAddrResponse extends BasicResponse {
	final HouseAddrRequest request;

	public HouseAddrResponse(HouseAddrRequest request, JSONObject json)
	        throws JSONException {
		super(json);
		this.request = request;
	}

}
