/*
 * Requests one parcel's details by session sid and expressId, and parses the reply into an
 * ExpressInfoResponse. parseResponse delegates to parse, so code holding only a BaseRequest still
 * gets the typed response.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpressInfoRequest extends BaseRequest {
    
    private final String sid;
    private final String expressId;

    public ExpressInfoRequest(String sid, String expressId) {
        super("/expressInfo");
        this.sid = sid;
        this.expressId = expressId;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        params.put("sid", sid);
        params.put("expressId", expressId);
        return params;
    }
    
    public ExpressInfoResponse parse(JSONObject json) {
        // If the constructor throws JSONException, the trace is printed and null is returned.
        ExpressInfoResponse response = null;
        try {
            response = new ExpressInfoResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * getPriority is not overridden here, unlike ChangePasswordRequest, which overrides both.
     */
    @Override
    public int getMethod() {
        return 2;
    }

    @Override
    public BasicResponse parseResponse(JSONObject json) {
        return parse(json);
    }
}
