/*
 * Pages through a garden's notices at "/noticeList". Each call sends the garden id, the page size
 * and lastId, and the reply is parsed into a NoticeListResponse, or null on a JSONException.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListRequest extends BaseRequest {
	private final String gardenId;
	private final int pageSize;
	private final String lastId;

	public NoticeListRequest(String gardenId, int pageSize, String lastId) {
		super("/noticeList");
		this.gardenId = gardenId;
		this.pageSize = pageSize;
		this.lastId = lastId;
	}

	@Override
	public RequestParams buildParams() {
		RequestParams params = super.buildParams();
		params.put("gardenId", gardenId);
		// The page size is sent as its decimal string, so 20 becomes "20". lastId is added as
		// given.
		params.put("pageSize", String.valueOf(pageSize));
		params.put("lastId", lastId);
		return params;
	}

	public NoticeListResponse parseNoticeListResult(JSONObject json) {
		NoticeListResponse response = null;
		try {
			response = new NoticeListResponse(this,json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public BasicResponse parseResponse(JSONObject json) {
		return parseNoticeListResult(json);
	}

}
