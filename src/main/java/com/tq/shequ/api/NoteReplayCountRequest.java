/*
 * Sends only the session sid to ask for a count, and parses the reply into a
 * NoteReplayCountResponse.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询社区消息数量
 */
public class NoteReplayCountRequest extends BaseRequest {

	private final String sid;
	public NoteReplayCountRequest(String sid) {
		super("/noteReplayCount");
		this.sid = sid;
	}

	@Override
	public RequestParams buildParams() {
		RequestParams params = super.buildParams();
		params.put("sid", sid);
		return params;
	}
	
	public NoteReplayCountResponse parse(JSONObject json) {
		NoteReplayCountResponse response = null;
        // Null is returned on a JSONException.
        try {
            response = new NoteReplayCountResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
	}
	
	@Override
	public int getMethod() {
		// Returns 2, like the other sid-based requests; priority is inherited.
		return 2;
	} 

	@Override
	public BasicResponse parseResponse(JSONObject json) {
		return parse(json);
	}
}
