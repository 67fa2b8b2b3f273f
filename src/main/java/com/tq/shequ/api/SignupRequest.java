/*
 * Registers an account with a phone, password and validation code, also sending push and garden
 * ids. The reply is parsed into a SignupResponse that carries the new sid and userId. The
 * parameters come from fields fixed in the constructor, and parseResponse returns null when the
 * response constructor throws a JSONException.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupRequest extends BaseRequest {
    
    private final String mobilePhone;
    private final String password;
    private final String validateCode;
    private final String pushId;
    private final long channelId;
    private final String gardenId;

    public SignupRequest(String mobilePhone, String password, String validateCode, String pushId, long channelId, String gardenId) {
        super("/signup");

        this.mobilePhone = mobilePhone;
        this.password = password;
        this.validateCode = validateCode;
        this.pushId = pushId;
        this.channelId = channelId;
        this.gardenId = gardenId;
    }
    
    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        params.put("mobilePhone", mobilePhone);
        params.put("password", password);
        params.put("validateCode", validateCode);
        // deviceType is the same constant for every signup, sent as the text "3".
        params.put("deviceType", String.valueOf(3));
        // The long channelId goes out as decimal text; the string fields are added as given, with
        // no null or empty check here.
        params.put("channelId", String.valueOf(channelId));
        params.put("pushId", pushId);
        params.put("gardenId", gardenId);
        
        return params;
    }
    
    public SignupResponse parseSignup(JSONObject json) { 
        try {
            return new SignupResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getPriority() {
        // Priority 0: the stored cookies are cleared before the signup is sent.
        return 0;
    }

    @Override
    public BasicResponse parseResponse(JSONObject json) {
        return parseSignup(json);
    }
    

    @Override
    public int getMethod() {
        return 2;
    }
}
