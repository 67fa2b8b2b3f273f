/*
 * Fetches buying-help entries from "/getBuyHelp" with only the base class's parameters. It parses
 * the reply into a BuyHelpResponse, or returns null when parsing throws a JSONException.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyHelpRequest extends BaseRequest {

	public BuyHelpRequest() {
		super("/getBuyHelp");
	}

	@Override
	public RequestParams buildParams() {
		return super.buildParams();
	}

	public BuyHelpResponse parseBuyHelpResult(JSONObject json) {
		BuyHelpResponse response = null;
		try {
			response = new BuyHelpResponse(this,json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public BasicResponse parseResponse(JSONObject json) {
		return parseBuyHelpResult(json);
	}

}
