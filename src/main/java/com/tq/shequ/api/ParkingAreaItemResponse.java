/*
 * On code 0 turns each object of the "parkingAreaItems" array into a ParkingAreaItem. The list is
 * created first, so a missing or empty array gives an empty list, while any other code leaves the
 * list null.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.ParkingAreaItem;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingAreaItemResponse extends BasicResponse {
	public final ArrayList parkingAreaItems;
	final ParkingAreaItemRequest request;

	public ParkingAreaItemResponse(ParkingAreaItemRequest request,JSONObject json) throws JSONException {
		super(json);
		this.request = request;
		if(code == 0){
			parkingAreaItems = new ArrayList();
			JSONArray array = JsonUtil.optJSONArray(json, "parkingAreaItems");
			if(array !=null && array.length() >0){
				for(int i=0;i<array.length();i++){
					parkingAreaItems.add(new ParkingAreaItem(array.getJSONObject(i)));
				}
			}
		}else{
			parkingAreaItems = null;
		}
	}

}
