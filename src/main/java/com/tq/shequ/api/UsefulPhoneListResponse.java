package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.Service;
import com.tq.shequ.model.ServiceGroup;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有用电话列表响应. "phoneGroups" holds the groups in order, each with its "phones". The phones are
 * flattened into one list: a Service's sortOrder is the index of its group, and a ServiceGroup's
 * sortOrder is the position of its first phone in the flat list.
 */
public class UsefulPhoneListResponse extends BasicResponse {
	public final ArrayList<Service> phones = new ArrayList<Service>();
	public final ArrayList<ServiceGroup> phoneGroups = new ArrayList<ServiceGroup>();
	final UsefulPhoneListRequest request;

	public UsefulPhoneListResponse(UsefulPhoneListRequest request, JSONObject json) throws JSONException {
		super(json);
		this.request = request;
		if (code == 0) {
			JSONArray groups = JsonUtil.optJSONArray(json, "phoneGroups");
			if (groups != null) {
				for (int g = 0; g < groups.length(); g++) {
					JSONObject groupJson = groups.getJSONObject(g);
					phoneGroups.add(new ServiceGroup(groupJson, phones.size()));
					JSONArray array = JsonUtil.optJSONArray(groupJson, "phones");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							phones.add(new Service(array.getJSONObject(i), g));
						}
					}
				}
			}
		}
	}

}
