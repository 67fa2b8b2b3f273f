/*
 * Sends the delivery receipt for a pushed message. Only msgId is sent, and the reply is parsed as
 * a plain BasicResponse, so callers get just the code and message, or null when either key is
 * missing.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送送达回执
 */
public class PushSuccessRequest extends BaseRequest {
    private final String msgId;

    public PushSuccessRequest(String msgId) {
        super("/pushSuccess");
        this.msgId = msgId;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams p = super.buildParams();
        p.put("msgId", msgId);
        return p;
    }

    @Override
    public BasicResponse parseResponse(JSONObject json) {
        BasicResponse r = null;
        try {
            r = new BasicResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return r;
    }

    @Override
    public int getPriority() {
        return 2;
    }
}
