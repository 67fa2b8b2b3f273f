package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.Section;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListResponse extends BasicResponse {
	public final ArrayList<Section> cities;
	final CityListRequest request;

	public CityListResponse(CityListRequest request, JSONObject json) throws JSONException {
		super(json);
		this.request = request;
		if (code == 0) {
			// Each city {"id","name"} becomes a Section: the name holds the id (sent back as
			// cityId) and the description holds the name shown.
			JSONArray array = json.getJSONArray("cities");
			cities = new ArrayList<Section>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Section city = new Section();
				city.setName(obj.getString("id"));
				city.setDescription(obj.getString("name"));
				cities.add(city);
			}
		} else {
			cities = null;
		}
	}

}
