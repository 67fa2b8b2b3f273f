/*
 * Holds one discussion topic read from JSON. Its time and lastModified strings are converted
 * through DateFormatUtil.parseCompactDateTime, it needs a User, and images are optional under
 * imgs. The constructor never fills replies; that list is set only through setReplies. copy makes
 * a partial duplicate with its own User instance.
 */
package com.tq.shequ.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Topic implements Serializable{
	private String id;
	private long time;
	private long lastModified;
	private String title;
	private String content;
	private User user;
	private String gardenName;
	private int replyNum;
	private ArrayList images;
	private ArrayList replies;
	
	public Topic(){
		
	}
	
	public Topic(JSONObject obj) throws JSONException{
		id = obj.getString("id");
		time = DateFormatUtil.parseCompactDateTime(obj.getString("time"));
		lastModified = DateFormatUtil.parseCompactDateTime(obj.getString("lastModified"));
		title = obj.getString("title");
		content = obj.getString("content");
		gardenName = obj.getString("gardenName");
		replyNum = obj.getInt("replyNum");
		user = new User(obj.getJSONObject("user"));
		// Images are read from the imgs key and stay null when that array is absent or empty.
		JSONArray jimgs = JsonUtil.optJSONArray(obj, "imgs");
		if(jimgs != null && jimgs.length() > 0){
			images = new ArrayList();
			for(int i = 0; i < jimgs.length(); i++){
				images.add(new Image(jimgs.getJSONObject(i)));
			}
		}
	}
	
	public String getId() {
		return id;
	}
	public long getTime() {
		return time;
	}
	public long getLastModified() {
		return lastModified;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public User getUser() {
		return user;
	}
	public ArrayList getImages() {
		return images;
	}
	public int getReplyNum() {
		return replyNum;
	}

	public ArrayList getReplies() {
		return replies;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setReplies(ArrayList replies) {
		this.replies = replies;
	}

	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	}

	public void setGardenName(String gardenName) {
		this.gardenName = gardenName;
	}
	
	/**
	 * Copies id, time, gardenName, title and replyNum, plus a fresh User from user.copy().
	 * Content, lastModified, images and replies stay at their defaults in the copy. user must be
	 * non-null, or this throws NullPointerException.
	 */
	public Topic copy(){
		Topic t = new Topic();
		t.id = id;
		t.time = time;
		t.gardenName = gardenName;
		t.title = title;
		t.replyNum = replyNum;
		t.user = user.copy();
		return t;
	}

}
