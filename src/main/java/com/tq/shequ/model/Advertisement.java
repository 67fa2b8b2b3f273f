/*
 * Holds one advertisement read from a JSON object: an id, a url, a nested image object and an int
 * time. All four keys are required.
 */
package com.tq.shequ.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Advertisement implements Serializable{
	private String id;
	private String url;
	private Image image;
	private int time;
	
	/**
	 * Every key uses a strict org.json getter, so a missing id, url, image or time key makes the
	 * constructor throw JSONException.
	 */
	public Advertisement(JSONObject obj) throws JSONException{
		id = obj.getString("id");
		url = obj.getString("url");
		image = new Image(obj.getJSONObject("image"));
		time = obj.getInt("time");
	}
	
	public String getId() {
		return id;
	}
	public String getUrl() {
		return url;
	}
	public Image getImage() {
		return image;
	}
	public int getTime() {
		return time;
	}
}
