/*
 * Bridges the HTTP library's JSON callbacks to a ResponseCallback. It registers itself as the
 * request's listener, lets the request parse successful replies, applies session side effects for
 * some error codes, and passes either a response or null, plus a message, to onResult. Because
 * request is cleared after the first result, later failure callbacks report nothing.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.JsonResponseHandler;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.UserSession;

import org.json.JSONObject;

public class ApiResponseHandler extends JsonResponseHandler {

  protected BaseRequest request;
  protected ResponseCallback callback;
  
  public ApiResponseHandler(BaseRequest request, ResponseCallback callback) {
    this.request = request;
    this.callback = callback;
    // This must run before ApiClient.send, which passes request.getListener() to the client.
    this.request.setListener(this);
  }

  @Override
  public void onSuccess(int statusCode, JSONObject response) {
    super.onSuccess(statusCode, response);
    
    // A null body still reaches the callback, with null data and the empty-response message.
    if (response == null) {
      String errMsg = ShequApplication.getInstance().getString(R.string.errcode_network_responseisnull);
      callback.onResult(null, errMsg);
    } else {
      // A null request means a result was already delivered, so nothing more is reported.
      if (request == null) {
        return;
      }

      String errMsg;
      BasicResponse basicResponse = request.parseResponse(response);
      if (basicResponse == null) {
        errMsg = ShequApplication.getInstance().getString(R.string.errcode_network_jsonexception);
      } else {
        // The server's message is kept even when the response is dropped below.
        errMsg = basicResponse.message;
        if (basicResponse.code != 0) {
          // Code 17 logs the user out and code 11 marks replies as denied, and both pass null
          // data. Code 21 keeps the parsed response. Any other non-zero code, such as 5, passes
          // null data with the server's message.
          if (basicResponse.code == 17) {
            UserSession.logout();
            basicResponse = null;
          } else if (basicResponse.code == 11) {
            UserSession.setReplyDenied(true);
            basicResponse = null;
          } else if (basicResponse.code != 21) {
            // code 21 still passes the response on to the callback
            basicResponse = null;
          }
        }
      }

      callback.onResult(basicResponse, errMsg);
    }

    request = null;
  }

  @Override
  public void onFailure(Throwable error, String response) {
    super.onFailure(error, response);
    if (request != null) {
      // The message comes from the request's getErrorMessage, not from the response text passed
      // in.
      String errMsg = request.getErrorMessage(error, response);
      callback.onResult(null, errMsg);
      request = null;
    }
  }

  @Override
  public void onFailure(Throwable error, JSONObject errorResponse) {
    super.onFailure(error, errorResponse);

    if (request != null) {
      String errMsg = request.getErrorMessage(error, errorResponse);
      callback.onResult(null, errMsg);
      request = null;
    }
  }

}
