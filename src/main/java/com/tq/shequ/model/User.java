/*
 * Holds one user profile. It is either read from JSON, where only id is required and phone,
 * nickName and logo go through JsonUtil.optString, or built empty and filled through setters.
 */
package com.tq.shequ.model;

import java.io.Serializable;

import com.tq.shequ.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable{
	private String id;
	private String phone;
	private String nickName;
	private String logo;
	
	public User(){
		
	}
	
	public User(JSONObject obj) throws JSONException{
		id = obj.getString("id");
		phone = JsonUtil.optString(obj, "phone");
		nickName = JsonUtil.optString(obj, "nickName");
		logo = JsonUtil.optString(obj, "logo");
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	/**
	 * Copies each field into a new User. The fields are immutable Strings, so changing the copy
	 * through its setters leaves this instance unchanged.
	 */
	public User copy(){
		User u = new User();
		u.phone = this.phone;
		u.nickName = this.nickName;
		u.logo = this.logo;
		u.id = this.id;
		return u;
	}

}
