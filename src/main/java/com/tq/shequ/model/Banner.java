/*
 * Holds a read-only banner built from a JSON object, with an image, an int type, an id and a url.
 */
package com.tq.shequ.model;

import java.io.Serializable;

import com.tq.shequ.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner implements Serializable{
	private Image image;
	private int type;
	private String id;
	private String url;
	
	public Banner(JSONObject obj) throws JSONException{
		// Only the image key goes through JsonUtil.optJSONObject. The type, id and url keys use
		// strict getters, which throw JSONException when absent.
		JSONObject jimg = JsonUtil.optJSONObject(obj, "image");
		image = new Image(jimg);
		type = obj.getInt("type");
		id = obj.getString("id");
		url = obj.getString("url");
	}

	public Image getImage() {
		return image;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
	
}
