/*
 * Turns each houseAddrs entry into a FormFields item with gardenId as its value, gardenName as its
 * hint and houseAddr as its label. The list is null on a nonzero code.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tq.shequ.model.FormFields;
import com.tq.shequ.util.JsonUtil;

public class HouseAddrListResponse extends BasicResponse {
	final HouseAddrListRequest request;

	public final ArrayList<FormFields> houseAddrs;

	public HouseAddrListResponse(HouseAddrListRequest request, JSONObject json)
	        throws JSONException {
		super(json);
		this.request = request;
		if(this.code==0){
			houseAddrs = new ArrayList<FormFields>();

			final JSONArray array = JsonUtil.optJSONArray(json, "houseAddrs");
			if(array != null&& array.length()>0) {
				for(int i=0;i<array.length();i++) {
					final JSONObject o = array.getJSONObject(i);
					FormFields item = new FormFields();
					// getString throws when any of the three keys is missing, so a single bad
					// entry makes parse return null.
					item.setValue(o.getString("gardenId"));
					item.setHint(o.getString("gardenName"));
					item.setLabel(o.getString("houseAddr"));
					houseAddrs.add(item);
				}
			}

		}else {
			houseAddrs = null;
		}

	}

}
