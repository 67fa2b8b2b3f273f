/*
 * Fetches one garden's details from "/gardenInfo", sending the garden id together with a push id
 * and a numeric channel id. It parses the reply into a GardenInfoResponse.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GardenInfoRequest extends BaseRequest {
	private final String gardenId;
	private final String pushId;
	private final long channelId;

	public GardenInfoRequest(String gardenId, String pushId, long channelId) {
		super("/gardenInfo");
		this.gardenId = gardenId;
		this.pushId = pushId;
		this.channelId = channelId;
	}

	@Override
	public RequestParams buildParams() {
		RequestParams params = super.buildParams();
		params.put("gardenId", gardenId);
		params.put("pushId", pushId);
		// The long channel id goes out as its decimal string, so 12345 becomes "12345".
		params.put("channelId", String.valueOf(channelId));
		return params;
	}

	public GardenInfoResponse parseGardenInfoResult(JSONObject json) {
		GardenInfoResponse response = null;
		try {
			response = new GardenInfoResponse(this,json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null here means the reply failed to parse.
		return response;
	}

	@Override
	public BasicResponse parseResponse(JSONObject json) {
		return parseGardenInfoResult(json);
	}

}
