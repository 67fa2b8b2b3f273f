/*
 * Sends a rating for a maintenance order to "/evaluateMaintenOrder": free text plus three integer
 * scores for quality, attitude and speed, each sent as its decimal string. When the server answers
 * with code 0, the same scores and text are cached locally against the order number and the order
 * is removed from the session. A JSONException yields null and makes no local change.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;
import com.tq.shequ.UserSession;
import com.tq.shequ.provider.UserDataProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateMaintenOrderRequest extends BaseRequest {

	private final String sid;
	private final String orderNo;
	private final String content;
	private final int qualityScore;
	private final int attitudeScore;
	private final int speedScore;

	public EvaluateMaintenOrderRequest(String sid, String orderNo,
			String content, int qualityScore, int attitudeScore, int speedScore) {
		super("/evaluateMaintenOrder");
		this.sid = sid;
		this.orderNo = orderNo;
		this.content = content;
		this.qualityScore = qualityScore;
		this.attitudeScore = attitudeScore;
		this.speedScore = speedScore;
	}

	@Override
	public RequestParams buildParams() {
		RequestParams params = super.buildParams();
		params.put("sid", sid);
		params.put("orderNo", orderNo);
		params.put("content", content);
		// Scores are passed through as given and no range is checked here, so a value of 7 is sent
		// as "7".
		params.put("qualityScore", String.valueOf(qualityScore));
		params.put("attitudeScore", String.valueOf(attitudeScore));
		params.put("speedScore", String.valueOf(speedScore));
		return params;
	}

	public int getVersion() {
		return 2;
	}

	@Override
	public BasicResponse parseResponse(JSONObject json) {
		BasicResponse response;
		try {
			response = new BasicResponse(json);
			if (response.code == 0) {
				//缓存
				UserDataProvider.saveEvaluation(orderNo, qualityScore, attitudeScore, speedScore, content);
				UserSession.removeItemById(orderNo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			response = null;
		}
		return response;
	}
	@Override
	public int getMethod(){
		return 2;
	}
}
