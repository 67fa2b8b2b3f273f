/*
 * Collects the "notices" array into Article objects whatever the reply code, so the list is never
 * null. A failed reply, or an absent or empty array, simply leaves it empty.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.Article;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListResponse extends BasicResponse {
	public final ArrayList notices = new ArrayList();
	final NoticeListRequest request;

	public NoticeListResponse(NoticeListRequest request, JSONObject json) throws JSONException {
		super(json);
		this.request = request;
		JSONArray array = JsonUtil.optJSONArray(json, "notices");
		if(array !=null && array.length() >0){
			for(int i=0;i<array.length();i++){
				notices.add(new Article(array.getJSONObject(i)));
			}
		}
	}

}
