package com.tq.lib.net.http;

import org.json.JSONObject;

/**
 * Receives the outcome of a request, always on the main looper. A 2xx reply whose body is a JSON
 * object (or empty: null) goes to onSuccess; a non-2xx reply with a JSON object body goes to
 * onFailure(Throwable, JSONObject); an I/O error or a body that is not a JSON object goes to
 * onFailure(Throwable, String) with the body (or null).
 */
public class JsonResponseHandler {

  public void onSuccess(int statusCode, JSONObject response) {
  }

  public void onFailure(Throwable error, String response) {
  }

  public void onFailure(Throwable error, JSONObject errorResponse) {
  }

}
