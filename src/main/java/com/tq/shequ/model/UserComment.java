/*
 * Holds a comment's author nickname and its text, and both are required: a missing "content" or
 * "nickName" key makes the constructor throw a JSONException.
 */
package com.tq.shequ.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserComment implements Serializable {
	private String nickName;
	private String content;

	public UserComment(JSONObject json) throws JSONException {
		content = json.getString("content");
		nickName = json.getString("nickName");
	}

	public String getNickName() {
		return nickName;
	}

	public String getContent() {
		return content;
	}

}
