/*
 * Logs in with a user name and password plus push values, and parses the reply into a
 * LoginResponse that carries the session sid. It sends no sid itself and sets its priority to 0,
 * where ChangePasswordRequest and HouseAddrRequest use 2.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends BaseRequest {

    private final String userName;
    private final String password;
    private final String pushId;
    private final long channelId;

    public LoginRequest(String userName, String password,String pushId, long channelId) {
        super("/login");
        this.userName = userName;
        this.password = password;
        this.pushId = pushId;
        this.channelId = channelId;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
    
        params.put("userName", userName);
        params.put("password", password);
    
        // deviceType is always the constant 3, sent as "3"; channelId is a long and is converted
        // with String.valueOf, so 1234567890123 becomes "1234567890123".
        params.put("deviceType", String.valueOf(3));
        params.put("channelId", String.valueOf(channelId));
        params.put("pushId", pushId);
    
        return params;
    }
    
    public LoginResponse parse(JSONObject json) {
        LoginResponse response = null;
        // A JSONException, such as one raised by a success reply that lacks sid, makes this return
        // null.
        try {
            response = new LoginResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Priority 0: the stored cookies are cleared before the login is sent.
     */
    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public BasicResponse parseResponse(JSONObject json) {
        return parse(json);
    }
    
    @Override
    public int getMethod() {
        return 2;
    }
    
    
}
