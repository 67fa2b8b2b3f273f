/*
 * Holds a contact name and phone pair. It is either empty, through the no-arg constructor, or read
 * from JSON, where both keys are required and a missing one throws JSONException.
 */
package com.tq.shequ.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactInfo implements Serializable{
	private String contact;
	private String phone;
	
	public ContactInfo(){
		
	}
	
	public ContactInfo(JSONObject obj) throws JSONException{
		contact = obj.getString("contact");
		phone = obj.getString("phone");
	}

	public String getContact() {
		return contact;
	}

	public String getPhone() {
		return phone;
	}
	
}
