/*
 * Holds one product category read from JSON. The id and typeName keys are required. The image is
 * optional and stays null when no image object is returned.
 */
package com.tq.shequ.model;

import java.io.Serializable;

import com.tq.shequ.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductType implements Serializable{
	private String id;
	private String typeName;
	private Image image;
	
	public ProductType(JSONObject obj) throws JSONException{
		id = obj.getString("id");
		typeName = obj.getString("typeName");
		JSONObject json = JsonUtil.optJSONObject(obj, "image");
		if(json != null){
			image = new Image(json);
		}
	}
	
	public String getId() {
		return id;
	}
	public String getTypeName() {
		return typeName;
	}
	public Image getImage() {
		return image;
	}
	
}
