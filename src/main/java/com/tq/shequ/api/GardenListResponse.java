/*
 * On code 0 converts each entry of the "gardens" array into a Shop. Any other code leaves gardens
 * null.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.Shop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GardenListResponse extends BasicResponse {
	public final ArrayList gardens;
	final GardenListRequest request;

	public GardenListResponse(GardenListRequest request,JSONObject json) throws JSONException {
		super(json);
		this.request = request;
		if (code == 0) {
			// getJSONArray throws when the key is missing. The request's parse method then returns
			// null instead of an empty list.
			JSONArray array = json.getJSONArray("gardens");
			gardens = new ArrayList();
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					gardens.add(new Shop(array.getJSONObject(i)));
				}
			}
		} else {
			gardens = null;
		}
	}

}
