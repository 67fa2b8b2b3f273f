/*
 * Asks "/getParkingArea" for a garden's parking areas, sending only the garden id beyond the base
 * parameters. It parses the reply into a ParkingAreaResponse, and a JSONException while parsing
 * yields null.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkingAreaRequest extends BaseRequest {
	private final String gardenId;

	public ParkingAreaRequest(String gardenId) {
		super("/getParkingArea");
		this.gardenId = gardenId;
	}

	@Override
	public RequestParams buildParams() {
		RequestParams params = super.buildParams();
		params.put("gardenId", gardenId);
		return params;
	}

	public ParkingAreaResponse parseParkingAreaResult(JSONObject json) {
		ParkingAreaResponse response = null;
		try {
			response = new ParkingAreaResponse(this,json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public BasicResponse parseResponse(JSONObject json) {
		return parseParkingAreaResult(json);
	}

}
