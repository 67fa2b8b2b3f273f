/*
 * Extracts the session after a login. On code 0, sid and userId are required and nickName and logo
 * are optional; on any other code all four are null.
 */
package com.tq.shequ.api;

import com.tq.shequ.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse  extends BasicResponse{
    
    final LoginRequest request;

    public final String sid;
    public final String userId;
    public final String nickName;
    public final String logo;

    public LoginResponse(LoginRequest request, JSONObject json) throws JSONException {
        super(json);
        this.request = request;
        if(this.code==0){
            // getString throws JSONException when sid or userId is absent, and LoginRequest.parse
            // then returns null.
            sid = json.getString("sid");
            userId = json.getString("userId");
            nickName = JsonUtil.optString(json, "nickName");
            logo = JsonUtil.optString(json, "logo");
        }else {
            userId = null;
            sid = null;
            nickName = null;
            logo = null;
        }
        
    }
    
}
