/*
 * On code 0 it reads the required count and nowDate, converting nowDate with
 * DateFormatUtil.parseCompactDateTime, and either one missing throws JSONException. On any other
 * code both are 0.
 */
package com.tq.shequ.api;

import com.tq.shequ.util.DateFormatUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询社区消息数量 响应
 */
public class NoteReplayCountResponse extends BasicResponse {
	final NoteReplayCountRequest request;

	public final int count;
	public final long nowDate;

	public NoteReplayCountResponse(NoteReplayCountRequest request, JSONObject json)
	        throws JSONException {
		super(json);
		this.request = request;

		if(this.code==0){
			count = json.getInt("count");
			nowDate = DateFormatUtil.parseCompactDateTime(
					json.getString("nowDate"));

		}else {
			count = 0;
			nowDate = 0;
		}

	}
}
