/*
 * Marks a maintenance order complete by posting the session id and order number to
 * "/completeMaintenOrder". Only on a reply with code 0 is the same order marked completed in local
 * storage. Unlike cancellation, this does not remove the order from the session.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;
import com.tq.shequ.provider.UserDataProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteMaintenOrderRequest extends BaseRequest {
	private final String sid;
	private final String orderNo;
	
	public CompleteMaintenOrderRequest(String sid, String orderNo) {
		super("/completeMaintenOrder");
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
					if(response.code == 0){
						UserDataProvider.markCompleted(orderNo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure yields null and skips the local update.
					response = null;
				}
				return response;
	}
	@Override
	public int getMethod(){
		return 2;
	}
}
