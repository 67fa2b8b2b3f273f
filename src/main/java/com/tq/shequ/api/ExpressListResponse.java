/*
 * Builds the parcel list from a list reply. The list is empty when code is 0 but the expresses
 * array is missing or empty, and it is null when code is nonzero.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tq.shequ.model.ExpressParcel;
import com.tq.shequ.util.JsonUtil;

/**
 * 代取快递列表 响应
 */
public class ExpressListResponse extends BasicResponse {

	final ExpressListRequest request;

	public final ArrayList<ExpressParcel> expresses;

	public ExpressListResponse(ExpressListRequest request, JSONObject json)
			throws JSONException {
		super(json);
		this.request = request;
		if (this.code == 0) {
			expresses = new ArrayList<ExpressParcel>();

			final JSONArray array = JsonUtil.optJSONArray(json, "expresses");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					// getJSONObject throws if an element is not an object, and that loses the
					// whole response.
					expresses.add(new ExpressParcel(array.getJSONObject(i)));
				}
			}
		} else {
			expresses = null;
		}

	}

}
