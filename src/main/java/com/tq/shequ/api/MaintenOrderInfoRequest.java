/*
 * Looks up one maintenance order by session id and order number at "/maintenOrderInfo" and parses
 * the reply into a MaintenOrderResponse. Unlike the cancel, complete and evaluate requests, it
 * does not touch local storage. It also does not override getMethod, so the base class's value
 * applies.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintenOrderInfoRequest extends BaseRequest {
	private final String sid;
	private final String orderNo;

	public MaintenOrderInfoRequest(String sid,String orderNo) {
		super("/maintenOrderInfo");
		this.sid = sid;
		this.orderNo = orderNo;
	}
	@Override
	public RequestParams buildParams() {
		RequestParams params = super.buildParams();
		params.put("sid", sid);
		params.put("orderNo", orderNo);
		return params;
	}

	public MaintenOrderResponse parseMaintenOrderInfoResult(JSONObject json) {
		MaintenOrderResponse response = null;
		try {
			response = new MaintenOrderResponse(this,json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}


	public int getVersion() {
		return 2;
	}

	@Override
	public BasicResponse parseResponse(JSONObject json) {
		return parseMaintenOrderInfoResult(json);
	}
}
