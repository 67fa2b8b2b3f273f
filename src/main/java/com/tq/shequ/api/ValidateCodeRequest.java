/*
 * Asks the server for a validation code for a phone number, sending the phone and a validation
 * type string, and keeps only the base fields of the reply.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateCodeRequest extends BaseRequest {
    
    private final String mobilePhone;
    private final String validateType;

    public ValidateCodeRequest(String mobilePhone, String validateType) {
        super("/validateCode");

        this.mobilePhone = mobilePhone;
        this.validateType = validateType;
    }
    
    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        params.put("mobilePhone", mobilePhone);
        // validateType is sent as the caller gives it; this class puts no limit on its values.
        params.put("validateType", validateType);
        
        return params;
    }

    /**
     * The reply carries only base fields. getPriority is not overridden, so the base default
     * applies.
     */
    @Override
    public BasicResponse parseResponse(JSONObject json) {
        // A JSONException while reading the base fields is printed and turns into a null result.
        try {
            return new BasicResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getMethod() {
        return 2;
    }
}
