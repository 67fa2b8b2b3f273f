/*
 * On code 0 reads the "parkingAreas" array and wraps each entry in a Banner2. An absent or empty
 * array leaves an empty list. Any other code leaves parkingAreas null, so callers can tell a
 * failed call from a garden with no areas.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.Banner2;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingAreaResponse extends BasicResponse {
	public final ArrayList parkingAreas;
	final ParkingAreaRequest request;

	public ParkingAreaResponse(ParkingAreaRequest request,JSONObject json) throws JSONException {
		super(json);
		this.request = request;
		if(code == 0){
			parkingAreas = new ArrayList();
			JSONArray array = JsonUtil.optJSONArray(json, "parkingAreas");
			if(array !=null && array.length() >0){
				for(int i=0;i<array.length();i++){
					parkingAreas.add(new Banner2(array.getJSONObject(i)));
				}
			}
		}else{
			parkingAreas = null;
		}
	}

}
