/*
 * Holds one question-and-answer entry read from JSON. A missing id, question or answer key makes
 * the constructor throw JSONException.
 */
package com.tq.shequ.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FaqItem implements Serializable{
	private String id;
	private String question;
	private String answer;

	public FaqItem(JSONObject obj) throws JSONException{
		id = obj.getString("id");
		question = obj.getString("question");
		answer = obj.getString("answer");
	}
	
	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}
	
}
