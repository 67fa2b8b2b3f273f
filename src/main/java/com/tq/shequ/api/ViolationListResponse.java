/*
 * Reads the "carViolationList" array into PropertyComplaint objects whatever the reply code. The
 * violations list is therefore never null, and it stays empty when the call failed or the array is
 * missing or empty.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.PropertyComplaint;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViolationListResponse extends BasicResponse {
	public final ArrayList violations = new ArrayList();
	final ViolationListRequest request;

	public ViolationListResponse(ViolationListRequest request, JSONObject json) throws JSONException {
		super(json);
		this.request = request;
		JSONArray array = JsonUtil.optJSONArray(json, "carViolationList");
		if(array !=null && array.length() >0){
			for(int i=0;i<array.length();i++){
				violations.add(new PropertyComplaint(array.getJSONObject(i)));
			}
		}
	}

}
