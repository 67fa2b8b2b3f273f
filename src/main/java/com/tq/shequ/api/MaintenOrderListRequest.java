/*
 * Describes the repair-order list call. buildParams sends the session, a status filter, a page
 * size and lastId. parseResponse turns the reply into a MaintenOrderListResponse, or returns null
 * if parsing throws JSONException.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取报修信息接口
 */
public class MaintenOrderListRequest extends BaseRequest {
    private final String sid;
    private final int status;
    private final int pageSize;
    private final String lastId;

    public MaintenOrderListRequest(String sid, int status, int pageSize, String lastId) {
        super("/maintenOrderList");
        this.sid = sid;
        this.status = status;
        this.pageSize = pageSize;
        this.lastId = lastId;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams p = super.buildParams();
        p.put("sid", sid);
        // Both ints are sent as decimal strings, e.g. status 1 and pageSize 20 become "1" and
        // "20".
        p.put("status", String.valueOf(status));
        p.put("pageSize", String.valueOf(pageSize));
        // lastId is passed as given; this class does not check it for null or empty.
        p.put("lastId", lastId);
        return p;
    }

    public MaintenOrderListResponse parseResponse(JSONObject json) {
        MaintenOrderListResponse r = null;
        try {
            r = new MaintenOrderListResponse(this, json);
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
