/*
 * Reads the reply to a profile change and keeps the request with it; the logo string is taken from
 * the JSON only when code is 0, and logo is null for any other code.
 */
package com.tq.shequ.api;

import com.tq.shequ.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserInfoResponse  extends BasicResponse {

    final ChangeUserInfoRequest request;
    
    public final String logo;

    public ChangeUserInfoResponse(ChangeUserInfoRequest request, JSONObject json)
            throws JSONException {
        super(json);
        this.request = request;
        if(this.code==0){
            logo = JsonUtil.optString(json, "logo");
        }else {
            logo = null;
        }
    }



}
