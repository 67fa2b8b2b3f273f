/*
 * Turns the "carViolationList" array of a vehicle violation list reply into PropertyComplaint
 * objects, kept in the order received.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.PropertyComplaint;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The garden's public vehicle reports, read from "carViolationList" like ViolationListResponse.
 */
public class PublicReportResponse extends BasicResponse {
	public final ArrayList<PropertyComplaint> reports = new ArrayList<PropertyComplaint>();
	final VehicleViolationListRequest request;

	public PublicReportResponse(VehicleViolationListRequest request, JSONObject json) throws JSONException {
		super(json);
		this.request = request;
		// Unlike the coded responses, the array is read whatever the code, so reports stays empty,
		// not null, on an error code or an absent array.
		JSONArray array = JsonUtil.optJSONArray(json, "carViolationList");
		if(array !=null && array.length() >0){
			for(int i=0;i<array.length();i++){
				reports.add(new PropertyComplaint(array.getJSONObject(i)));
			}
		}
	}

}
