/*
 * Builds a multipart request that submits a new maintenance order to "/addMaintenOrder" and turns
 * the server's reply into an AddMaintenOrderResponse. The text fields and the isSelf flag go in as
 * plain parameters, and each image path is compressed and attached as a file part. parseResponse
 * passes the reply to parseAddMaintenOrderResult, which returns null when the reply cannot be
 * parsed.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.lib.net.http.RequestParams;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.ImageCompressor;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMaintenOrderRequest extends BaseRequest {
	private final String sid;
	private final String gardenId;
	private final String desc;
	private final String addr;
	private final String phone;
	private final String maintenServicesId;
	private final int isSelf;
	private final ArrayList images;

	public AddMaintenOrderRequest(String sid, String gardenId, String desc,
			String phone, String addr, String maintenServicesId,
			ArrayList images, boolean isSelf) {
		super("/addMaintenOrder");
		this.sid = sid;
		this.gardenId = gardenId;
		this.desc = desc;
		this.addr = addr;
		this.phone = phone;
		this.maintenServicesId = maintenServicesId;
		this.images = images;
		// The flag is inverted on the wire: true is sent as 0 and false as 1.
		if (isSelf) {
			this.isSelf = 0;
		} else {
			this.isSelf = 1;
		}
	}

	@Override
	public RequestParams buildParams() {
		RequestParams params = super.buildParams();
		params.put("sid", sid);
		params.put("gardenId", gardenId);
		params.put("desc", desc);
		params.put("addr", addr);
		params.put("phone", phone);
		params.put("maintenServicesId", maintenServicesId);
		params.put("isSelf", String.valueOf(isSelf));
		// When CollectionUtil reports the list empty, no file parts are added. Each element is
		// cast to a String path, so any other element type throws ClassCastException. Every part
		// is named "imgs" and uses the fixed file name "bitmap.jpeg".
		if (!CollectionUtil.isEmpty(images)) {
			for (int i = 0; i < images.size(); i++) {
				params.addFile("imgs",
						ImageCompressor.compressFile((String) this.images.get(i)),
						"bitmap.jpeg");
			}
		}
		return params;
	}

	public AddMaintenOrderResponse parseAddMaintenOrderResult(
			JSONObject json) {
				AddMaintenOrderResponse response = null;
				try {
					response = new AddMaintenOrderResponse(this,json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return response;
	}

	public int getVersion() {
		return 2;
	}

	@Override
	public BasicResponse parseResponse(JSONObject json) {
		return parseAddMaintenOrderResult(json);
	}
	@Override
	public int getMethod(){
		return 2;
	}
}
