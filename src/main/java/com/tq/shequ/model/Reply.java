/*
 * Holds one reply read from JSON. It has a floor number, a reply count, a required User, optional
 * images under the imgs key and an optional list of FloorReply objects under floorReplys. The
 * reply count and the floor reply list can both be replaced later through setters.
 */
package com.tq.shequ.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reply implements Serializable{
	private String id;
	private String content;
	private long time;
	private User user;
	private int floorNo;
	private ArrayList images;
	private ArrayList floorReplys;
	private int replyNum;
	
	public Reply(){
		
	}
	
	public Reply(JSONObject obj) throws JSONException{
		id = obj.getString("id");
		content = JsonUtil.optString(obj, "content");
		time = DateFormatUtil.parseCompactDateTime(obj.getString("time"));
		replyNum = obj.getInt("replyNum");
		user = new User(obj.getJSONObject("user"));
		floorNo = obj.getInt("floorNo");
		
		// Images come from the imgs key, not images as in Post and Product. The list stays null
		// when that array is absent or empty.
		JSONArray jimgs = JsonUtil.optJSONArray(obj, "imgs");
		if(jimgs != null && jimgs.length() > 0){
			images = new ArrayList();
			for(int i = 0; i < jimgs.length(); i++){
				images.add(new Image(jimgs.getJSONObject(i)));
			}
		}
		
		// Each element becomes a FloorReply, which needs id, content, time and user. A single bad
		// element throws and aborts the whole Reply.
		JSONArray jfrs = JsonUtil.optJSONArray(obj, "floorReplys");
		if(jfrs != null && jfrs.length() > 0){
			floorReplys = new ArrayList();
			for(int i = 0; i < jfrs.length(); i++){
				FloorReply fr = new FloorReply(jfrs.getJSONObject(i));
				floorReplys.add(fr);
			}
		}
	}

	public String getId() {
		return id;
	}

	public int getFloorNo() {
		return floorNo;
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

	public ArrayList getImages() {
		return images;
	}

	public int getReplyNum() {
		return replyNum;
	}
	
	/**
	 * replyNum is a separate counter and is never recomputed from floorReplys, so the two can
	 * differ after either setter.
	 */
	public void setReplyNum(int replyNum){
		this.replyNum = replyNum;
	}

	public ArrayList getFloorReplys() {
		return floorReplys;
	}
	
	public void setFloorReplys(ArrayList floorReplys){
		this.floorReplys = floorReplys;
	}

}
