/*
 * Fetches a single notice by its id from "/noticeInfo", adding only that id to the base
 * parameters. It parses the reply into a NoticeInfoResponse, or returns null when parsing throws a
 * JSONException.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeInfoRequest extends BaseRequest {
	private final String noticeId;

	public NoticeInfoRequest(String noticeId) {
		super("/noticeInfo");
		this.noticeId = noticeId;
	}

	@Override
	public RequestParams buildParams() {
		RequestParams params = super.buildParams();
		params.put("noticeId", noticeId);
		return params;
	}

	public NoticeInfoResponse parseNoticeInfoResult(JSONObject json) {
		NoticeInfoResponse response = null;
		try {
			response = new NoticeInfoResponse(this,json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public BasicResponse parseResponse(JSONObject json) {
		return parseNoticeInfoResult(json);
	}

}
