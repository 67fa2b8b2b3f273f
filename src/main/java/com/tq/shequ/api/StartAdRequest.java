/*
 * Fetches the start-up advertisement from /startAd with only the base parameters, as a GET with no
 * session check, and parses the reply into a StartAdResponse.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class StartAdRequest extends BaseRequest {

  public StartAdRequest() {
    super("/startAd");
  }

  @Override
  public RequestParams buildParams() {
    return super.buildParams();
  }

  public StartAdResponse parseStartAd(JSONObject response) {
    StartAdResponse result = null;
    try {
      // Malformed JSON gives null here.
      result = new StartAdResponse(this, response);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }

  @Override
  public BasicResponse parseResponse(JSONObject response) {
    return parseStartAd(response);
  }
}
