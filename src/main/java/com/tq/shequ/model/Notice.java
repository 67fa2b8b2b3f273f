/*
 * Holds one notice read from JSON, with a required int type, id and title. Type is read first, so
 * a bad type fails before the other keys are checked.
 */
package com.tq.shequ.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Notice implements Serializable{
	private String id;
	private String title;
	private int type;
	
	public Notice(JSONObject jo) throws JSONException{
		type = jo.getInt("type");
		id = jo.getString("id");
		title = jo.getString("title");
	}

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	
}
