/*
 * Holds one post read from JSON. It has optional content, a time string converted by
 * DateFormatUtil.parseCompactDateTime, an optional list of Image objects, a required int type and
 * a required nested User.
 */
package com.tq.shequ.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Post implements Serializable{
	private String id;
	private long time;
	private String content;
	/**
	 * Stays null, not empty, when the images array is absent or has no entries. Otherwise it holds
	 * one Image per element, in array order.
	 */
	private ArrayList images;
	private User user;
	private int type;
	
	public Post(){
		
	}
	
	public Post(JSONObject obj) throws JSONException{
		id = obj.getString("id");
		content = JsonUtil.optString(obj, "content");
		time = DateFormatUtil.parseCompactDateTime(obj.getString("time"));

		JSONArray jimgs = JsonUtil.optJSONArray(obj, "images");
		if(jimgs != null && jimgs.length() > 0){
			images = new ArrayList();
			for(int i = 0; i < jimgs.length(); i++){
				images.add(new Image(jimgs.getJSONObject(i)));
			}
		}
		
		type = obj.getInt("type");
		
		// The user is parsed last, so a post whose other keys are valid still fails with
		// JSONException if the user object is missing.
		user = new User(obj.getJSONObject("user"));
	}
	
	public String getId() {
		return id;
	}
	public String getContent() {
		return content;
	}
	public ArrayList getImages() {
		return images;
	}
	public long getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

}
