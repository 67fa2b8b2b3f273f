/*
 * Parses the reply to an add-maintenance-order call. On code 0 it builds the order from the
 * "mainten" object and saves that raw object locally, keyed by the order's number. Any other code
 * leaves maintenOrder null.
 */
package com.tq.shequ.api;

import com.tq.shequ.provider.UserDataProvider;
import com.tq.shequ.model.RepairOrderDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMaintenOrderResponse extends BasicResponse {
	final AddMaintenOrderRequest request;
	public final RepairOrderDetail maintenOrder;

	public AddMaintenOrderResponse(AddMaintenOrderRequest request, JSONObject json) throws JSONException {
		super(json);
		this.request = request;
		if(code ==0){
			JSONObject mobj = json.getJSONObject("mainten");
			maintenOrder = new RepairOrderDetail(mobj);
			//存入数据库
			UserDataProvider.saveObject(maintenOrder.getOrderNo(), 1, mobj);
		}else{
			maintenOrder = null;
		}
	}

}
