/*
 * Sends the viewed receipt for a pushed message. msgId is the only parameter, and the reply is
 * parsed as a plain BasicResponse, giving just the code and message, or null if either key is
 * missing.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送已查看回执
 */
public class ViewPushRequest extends BaseRequest {
    private final String msgId;

    public ViewPushRequest(String msgId) {
        super("/viewPush");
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
