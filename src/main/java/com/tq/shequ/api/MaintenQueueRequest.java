/*
 * Describes the repair-queue lookup for one order. buildParams sends the session and order number.
 * parseResponse wraps the reply in a MaintenQueueResponse, or returns null if parsing throws
 * JSONException.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报修排队接口
 */
public class MaintenQueueRequest extends BaseRequest {
    private final String sid;
    private final String orderNo;

    public MaintenQueueRequest(String sid, String orderNo) {
        super("/maintenQueue");
        this.sid = sid;
        this.orderNo = orderNo;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams p = super.buildParams();
        p.put("sid", sid);
        // orderNo is forwarded as given; it is the only request-specific value besides the
        // session.
        p.put("orderNo", orderNo);
        return p;
    }

    public MaintenQueueResponse parseResponse(JSONObject json) {
        MaintenQueueResponse r = null;
        try {
            r = new MaintenQueueResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return r;
    }

    @Override
    public int getMethod() {
        return 2;
    }

    public BasicResponse parseBasicResponse(JSONObject json) {
        return parseResponse(json);
    }


}
