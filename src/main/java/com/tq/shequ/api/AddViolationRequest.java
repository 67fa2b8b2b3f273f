/*
 * Submits a vehicle violation report to "/addIhomeVehicleViolation" as plain fields plus
 * compressed image files, and parses the reply into an IdResponse. parseResponse passes the reply
 * to parseAddViolationResult, which yields null on a JSONException instead of throwing.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.lib.net.http.RequestParams;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.ImageCompressor;

import org.json.JSONException;
import org.json.JSONObject;

public class AddViolationRequest extends BaseRequest {

	private final String licensePlate;
	private final String addr;
	private final String content;
	private final String gardenId;
	private final String photoDate;
	private final ArrayList images;

	public AddViolationRequest(String licensePlate, String addr,
			String content, String gardenId, String photoDate,
			ArrayList images) {
		super("/addIhomeVehicleViolation");
		this.licensePlate = licensePlate;
		this.addr = addr;
		this.content = content;
		this.gardenId = gardenId;
		this.photoDate = photoDate;
		this.images = images;
	}

	@Override
	public RequestParams buildParams() {
		RequestParams params = super.buildParams();
		params.put("licensePlate", licensePlate);
		params.put("addr", addr);
		params.put("content", content);
		params.put("photoDate", photoDate);
		params.put("gardenId", gardenId);
		// Each list element is cast to a String path, compressed, and attached under "imgs" with
		// the name "bitmap.jpeg". An empty list sends no files, and a non-String element throws
		// ClassCastException.
		if (!CollectionUtil.isEmpty(images)) {
			for (int i = 0; i < images.size(); i++) {
				params.addFile("imgs",
						ImageCompressor.compressFile((String) images.get(i)),
						"bitmap.jpeg");
			}
		}
		return params;
	}

	public IdResponse parseAddViolationResult(JSONObject json) {
		IdResponse response = null;
		try {
			response = new IdResponse(this,json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}
	public int getVersion(){
		return 2;
	}
	@Override
	public BasicResponse parseResponse(JSONObject json) {
		return parseAddViolationResult(json);
	}
	
	@Override
	public int getMethod(){
		return 2;
	}
}
