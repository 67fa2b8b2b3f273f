/*
 * Base for the API requests: it holds the path, the listener that ApiResponseHandler sets, and
 * defaults that ApiClient.send and the handler read. Subclasses extend buildParams and override
 * parseResponse to build their own response type. They also change getPriority and getMethod where
 * they need a session check or POST.
 */
package com.tq.shequ.api;

import android.text.TextUtils;

import com.tq.lib.net.http.JsonResponseHandler;
import com.tq.lib.net.http.RequestParams;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {

  protected final String path;
  protected JsonResponseHandler listener;

  public BaseRequest(String path) {
    this.path = path;
  }

  protected RequestParams buildParams() {
    RequestParams params = new RequestParams();
    // Every request sends appKey, plus sid when UserSession has one stored.
    params.put("appKey", "001");
    String sid = UserSession.getSid();
    if (!TextUtils.isEmpty(sid)) {
      params.put("sid", sid);
    }
    return params;
  }

  protected String getErrorMessage(Throwable error, String response) {
    // Both overloads ignore their arguments and return the same network-unavailable text.
    return ShequApplication.getInstance().getString(R.string.errcode_network_unavailable);
  }

  protected String getErrorMessage(Throwable error, JSONObject errorResponse) {
    return ShequApplication.getInstance().getString(R.string.errcode_network_unavailable);
  }

  public void setListener(JsonResponseHandler listener) {
    this.listener = listener;
  }

  public int getPriority() {
    // Priority 1 falls through ApiClient.send's priority switch without checks.
    return 1;
  }

  protected BasicResponse parseResponse(JSONObject response) {
    BasicResponse result = null;
    try {
      // Returns null on malformed JSON, so ApiResponseHandler reports its JSON-error message.
      result = new BasicResponse(response);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }

  protected int getMethod() {
    // ApiClient.send sends method 1 through client.get.
    return 1;
  }

  public String getPath() {
    return path;
  }

  public JsonResponseHandler getListener() {
    return listener;
  }

}
