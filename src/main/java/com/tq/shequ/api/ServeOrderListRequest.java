/*
 * Describes the paged service-order list call. buildParams sends the session, page size and
 * lastId. parseResponse builds a ServeOrderListResponse, or returns null when parsing throws
 * JSONException.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的服务
 */
public class ServeOrderListRequest extends BaseRequest {
    private final String sid;
    private final int pageSize;
    private final String lastId;

    public ServeOrderListRequest(String sid, int pageSize, String lastId) {
        super("/myServeOrder");
        this.sid = sid;
        this.pageSize = pageSize;
        this.lastId = lastId;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams p = super.buildParams();
        p.put("sid", sid);
        // pageSize goes out as a decimal string, e.g. 10 becomes "10", while lastId is passed
        // through unchanged.
        p.put("pageSize", String.valueOf(pageSize));
        p.put("lastId", lastId);
        return p;
    }

    public ServeOrderListResponse parseResponse(JSONObject json) {
        ServeOrderListResponse r = null;
        try {
            r = new ServeOrderListResponse(this, json);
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
