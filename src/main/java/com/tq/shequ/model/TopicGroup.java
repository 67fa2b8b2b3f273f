/*
 * Holds one topic group read from JSON. The groupId, groupName and topicCount keys are required.
 * The logo is an Image built from whatever JsonUtil.optJSONObject returns for the logo key.
 */
package com.tq.shequ.model;

import java.io.Serializable;

import com.tq.shequ.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicGroup implements Serializable{
	private String groupId;
	private String groupName;
	private Image logo;
	private int topicCount;
	
	public TopicGroup(JSONObject obj) throws JSONException{
		groupId = obj.getString("groupId");
		groupName = obj.getString("groupName");
		logo = new Image(JsonUtil.optJSONObject(obj, "logo"));
		topicCount = obj.getInt("topicCount");
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public Image getLogo() {
		return logo;
	}

	public int getTopicCount() {
		return topicCount;
	}
	
}
