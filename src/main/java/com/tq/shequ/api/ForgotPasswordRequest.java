/*
 * Resets a password without a session. It sends the phone number, the new password and the
 * validation code, and reads the reply as a plain BasicResponse.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordRequest extends BaseRequest {
	
	private final String mobilePhone;
	private final String password;
	private final String validateCode;

	public ForgotPasswordRequest(String mobilePhone, String password,
			String validateCode) {
		super("/forgotPassword");
		this.mobilePhone = mobilePhone;
		this.password = password;
		this.validateCode = validateCode;
	}

	@Override
	public RequestParams buildParams() {
		RequestParams params = super.buildParams();
		params.put("mobilePhone", mobilePhone);
		params.put("password", password);
		params.put("validateCode", validateCode);
		return params;
	}

	@Override
	public BasicResponse parseResponse(JSONObject json) {
		// Null is returned, after the exception is printed, when BasicResponse cannot be built
		// from the JSON.
		BasicResponse response = null;
		try {
			response = new BasicResponse(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Only the method (POST) is overridden here. getPriority is left to the base class.
	 */
	@Override
	public int getMethod() {
		return 2;
	}
}
