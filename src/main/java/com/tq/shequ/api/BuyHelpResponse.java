/*
 * Reads the "buyHelpList" array of a successful reply into FaqItem objects. On code 0 the list is
 * always created, so an absent or empty array gives an empty list. Any other code leaves
 * buyHelpList null, which lets callers tell a failed call from a reply with no entries.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.FaqItem;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyHelpResponse extends BasicResponse {
	public final ArrayList buyHelpList;
	final BuyHelpRequest request;

	public BuyHelpResponse(BuyHelpRequest request, JSONObject json) throws JSONException {
		super(json);
		this.request = request;
		if(code == 0){
			buyHelpList = new ArrayList();
			JSONArray array = JsonUtil.optJSONArray(json, "buyHelpList");
			if(array !=null && array.length() >0){
				for(int i=0;i<array.length();i++){
					buyHelpList.add(new FaqItem(array.getJSONObject(i)));
				}
			}
		}else{
			buyHelpList = null;
		}
	}

}
