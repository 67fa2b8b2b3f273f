/*
 * Builds a Shop from the top-level reply when code is 0, and leaves garden null for any other
 * code.
 */
package com.tq.shequ.api;

import com.tq.shequ.model.Shop;

import org.json.JSONException;
import org.json.JSONObject;

public class GardenInfoResponse extends BasicResponse {
	final GardenInfoRequest request;
	public final Shop garden;

	public GardenInfoResponse(GardenInfoRequest request, JSONObject json)
			throws JSONException {
		super(json);
		this.request = request;
		if (code == 0) {
			garden = new Shop(json);
		} else {
			garden = null;
		}
	}

}
