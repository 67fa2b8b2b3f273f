/*
 * Holds one service category with a typeId and a name. Both JSON keys are required, and a missing
 * one makes the constructor throw JSONException.
 */
package com.tq.shequ.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceType implements Serializable{

	private String typeId;
	private String name;
	
	public ServiceType(JSONObject obj) throws JSONException{
		typeId = obj.getString("typeId");
		name = obj.getString("name");
	}

	public String getTypeId() {
		return typeId;
	}
	public String getName() {
		return name;
	}
	
}
