/*
 * Holds one community event read from JSON. Its time string is turned into a long by
 * DateFormatUtil.parseCompactDateTime, and the image is optional.
 */
package com.tq.shequ.model;

import java.io.Serializable;

import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityEvent implements Serializable{
	private String id;
	private long time;
	private String content;
	private Image image;
	private String gardenName;
	private int end;
	
	/**
	 * The no-arg constructor leaves every field at its default: strings and image are null, time
	 * and end are zero.
	 */
	public CommunityEvent(){
		
	}
	
	public CommunityEvent(JSONObject obj) throws JSONException{
		id = obj.getString("id");
		content = JsonUtil.optString(obj, "content");
		gardenName = obj.getString("gardenName");
		time = DateFormatUtil.parseCompactDateTime(obj.getString("time"));

		// The image stays null when no image object is returned. Content is also read through
		// JsonUtil, while id, gardenName, time and end must be present.
		JSONObject jimg = JsonUtil.optJSONObject(obj, "image");
		if(jimg != null){
			image = new Image(jimg);
		}
		end = obj.getInt("end");
	}
	
	public String getId() {
		return id;
	}
	public String getContent() {
		return content;
	}
	public long getTime() {
		return time;
	}
	public String getGardenName() {
		return gardenName;
	}
	public Image getImage() {
		return image;
	}
	
}
