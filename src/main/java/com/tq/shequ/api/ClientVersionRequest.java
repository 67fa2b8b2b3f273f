/*
 * Asks the server about the client version by sending versionCode and versionName, and turns the
 * reply into a ClientVersionResponse. Neither getMethod nor getPriority is overridden, so both
 * come from BaseRequest.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientVersionRequest extends BaseRequest {
    
    private final int    versionCode;
    private final String versionName;

    public ClientVersionRequest(int versionCode, String versionName) {
        super("/clientVersion");
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = super.buildParams();
        // versionCode is an int, so it is sent as its decimal string; for example, 42 becomes
        // "42".
        params.put("versionCode", String.valueOf(versionCode));
        params.put("versionName", versionName);
        return params;
    }
    
    public ClientVersionResponse parse(JSONObject json) {
        ClientVersionResponse response = null;
        try {
            response = new ClientVersionResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public BasicResponse parseResponse(JSONObject json) {
        return parse(json);
    }
}
