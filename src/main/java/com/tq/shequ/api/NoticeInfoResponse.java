/*
 * Builds an Article from the whole top-level reply when code is 0. Any other code leaves notice
 * null.
 */
package com.tq.shequ.api;

import com.tq.shequ.model.Article;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeInfoResponse extends BasicResponse {
	final NoticeInfoRequest request;
	public final Article notice;

	public NoticeInfoResponse(NoticeInfoRequest request, JSONObject json) throws JSONException {
		super(json);
		this.request = request;
		if(code == 0){
			notice = new Article(json);
		}else{
			notice = null;
		}
	}

}
