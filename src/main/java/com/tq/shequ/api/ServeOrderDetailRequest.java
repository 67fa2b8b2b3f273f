/*
 * Describes the service-order detail call. buildParams sends the session and serveOrderId, and
 * getMethod returns the fixed value 2. parseResponse builds a ServeOrderDetailResponse, or returns
 * null if parsing throws JSONException.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的服务单详情
 */
public class ServeOrderDetailRequest extends BaseRequest {
    private final String sid;
    private final String serveOrderId;

    public ServeOrderDetailRequest(String sid, String serveOrderId) {
        super("/myServeOrderDetail");
        this.sid = sid;
        this.serveOrderId = serveOrderId;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams p = super.buildParams();
        p.put("sid", sid);
        p.put("serveOrderId", serveOrderId);
        return p;
    }

    public ServeOrderDetailResponse parseResponse(JSONObject json) {
        ServeOrderDetailResponse r = null;
        try {
            r = new ServeOrderDetailResponse(this, json);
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
