/*
 * On code 0 builds both the home data and the garden from the same top-level reply object, then
 * overwrites the garden's id with the id the request asked for. Any other code leaves both fields
 * null.
 */
package com.tq.shequ.api;

import com.tq.shequ.model.HomeData;
import com.tq.shequ.model.Shop;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstPageResponse extends BasicResponse{
	final FirstPageRequest request;
	public final HomeData homeData;
	public final Shop garden;

	public FirstPageResponse(FirstPageRequest request, JSONObject json) throws JSONException {
		super(json);
		this.request = request;
		if(code == 0){
			homeData = new HomeData(json);
			garden = new Shop(json);
			garden.setShopId(request.gardenId);
		}else{
			homeData = null;
			garden = null;
		}
	}

}
