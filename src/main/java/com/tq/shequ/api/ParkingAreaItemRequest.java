/*
 * Requests the items of one parking area from "/getParkingAreaItem" by its id. It parses the reply
 * into a ParkingAreaItemResponse, or returns null if parsing throws a JSONException.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkingAreaItemRequest extends BaseRequest {
	private final String parkingAreaId;

	public ParkingAreaItemRequest(String parkingAreaId) {
		super("/getParkingAreaItem");
		this.parkingAreaId = parkingAreaId;
	}

	@Override
	public RequestParams buildParams() {
		RequestParams params = super.buildParams();
		// Only parkingAreaId is added on top of the base parameters.
		params.put("parkingAreaId", parkingAreaId);
		return params;
	}

	public ParkingAreaItemResponse parseParkingAreaItemResult(JSONObject json) {
		ParkingAreaItemResponse response = null;
		try {
			response = new ParkingAreaItemResponse(this,json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public BasicResponse parseResponse(JSONObject json) {
		return parseParkingAreaItemResult(json);
	}

}
