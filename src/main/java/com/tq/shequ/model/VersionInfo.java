/*
 * Holds app version information read from JSON. The download link is passed through
 * UrlUtils.resolveRemoteUrl, and the moment of parsing is recorded. Unlike the other model
 * classes, it does not implement Serializable.
 */
package com.tq.shequ.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.tq.shequ.util.UrlUtils;

public class VersionInfo {
	private int versionCode;
	private String versionName;
	private String downloadLink;
	private String description;
	private long updateTime;
	private long checkedTime;
	
	public VersionInfo(){
		
	}
	
	public VersionInfo(JSONObject obj) throws JSONException{
		versionCode = obj.getInt("versionCode");
		versionName = obj.getString("versionName");
		downloadLink = UrlUtils.resolveRemoteUrl(obj.getString("downloadLink"));
		description = obj.getString("description");
		updateTime = obj.getLong("updateTime");
		// Records when this object was built from JSON, as a System.currentTimeMillis value. The
		// no-arg constructor leaves it at 0.
		checkedTime = System.currentTimeMillis();
	}

	public long getCheckedTime() {
		return checkedTime;
	}

	public String getDownloadLink() {
		return downloadLink;
	}

	public String getDescription() {
		return description;
	}
	
}
