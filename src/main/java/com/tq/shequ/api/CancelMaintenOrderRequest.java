/*
 * Cancels a maintenance order by sending the session id and order number to "/cancelMaintenOrder".
 * The reply is parsed as a plain BasicResponse. On code 0 the order is marked deleted in local
 * storage and removed from the session by its number.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;
import com.tq.shequ.UserSession;
import com.tq.shequ.provider.UserDataProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelMaintenOrderRequest extends BaseRequest {
	private final String sid;
	private final String orderNo;
	
	public CancelMaintenOrderRequest(String sid, String orderNo) {
		super("/cancelMaintenOrder");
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

	public int getVersion() {
		return 2;
	}

	@Override
	public BasicResponse parseResponse(JSONObject json) {
		 BasicResponse response;
				try {
					response = new  BasicResponse(json);
					if(response.code ==0){
						UserDataProvider.markDeleted(orderNo);
						UserSession.removeItemById(orderNo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse failure null is returned and local state is left untouched.
					response = null;
				}
				return response;
	}
	@Override
	public int getMethod(){
		return 2;
	}
}
