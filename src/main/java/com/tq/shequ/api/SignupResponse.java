/*
 * Reads the session id and user id from a signup reply, but only when the base code is 0;
 * otherwise both stay null. A missing key makes the parse return null.
 */
package com.tq.shequ.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupResponse extends BasicResponse {

    final SignupRequest request;
    
    public final String userId;
    public final String sid;

    public SignupResponse(SignupRequest request, JSONObject json) throws JSONException {
        super(json);

        this.request = request;
        
        if (code == 0) {
            sid = json.getString("sid");
            userId = json.getString("userId");
        } else {
            userId = null;
            sid = null;
        }
    }
}
