/*
 * Holds one entry of a Reply's floorReplys list, built from JSON. It has an id, content, a time
 * string parsed through DateFormatUtil.parseCompactDateTime, and a required nested user object.
 */
package com.tq.shequ.model;

import java.io.Serializable;

import com.tq.shequ.util.DateFormatUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FloorReply implements Serializable{
	private String id;
	private String content;
	private long time;
	private User user;

	public FloorReply(){
		
	}
			
	public FloorReply(JSONObject obj) throws JSONException{
		id = obj.getString("id");
		content = obj.getString("content");
		time = DateFormatUtil.parseCompactDateTime(obj.getString("time"));
		// The user key must hold a JSON object, or getJSONObject throws JSONException. The User
		// constructor then needs at least an id.
		user = new User(obj.getJSONObject("user"));
	}
	
	public String getId() {
		return id;
	}
	public String getContent() {
		return content;
	}
	public User getUser() {
		return user;
	}
	public long getTime() {
		return time;
	}

}
