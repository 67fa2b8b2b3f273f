/*
 * Loads the user's shopping carts for a garden from /shoppingCartList and parses them into a
 * ShoppingCartListResponse. It sends the constructor's sid along with the base parameters and goes
 * out as a GET.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartListRequest extends BaseRequest {

  private final String sessionId;

  private final String gardenId;

  public ShoppingCartListRequest(String sessionId, String gardenId) {
    super("/shoppingCartList");

    this.sessionId = sessionId;
    this.gardenId = gardenId;
  }

  @Override
  public RequestParams buildParams() {
    RequestParams params = super.buildParams();
    params.put("sid", sessionId);
    params.put("gardenId", gardenId);
    return params;
  }

  public ShoppingCartListResponse parseShoppingCartList(JSONObject response) {
    ShoppingCartListResponse result = null;
    try {
      // A JSONException while parsing the carts is logged and null is returned.
      result = new ShoppingCartListResponse(this, response);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }

  // requires a session id and a user id before sending
  @Override
  public int getPriority() {
    return 2;
  }

  @Override
  public BasicResponse parseResponse(JSONObject response) {
    return parseShoppingCartList(response);
  }
}
