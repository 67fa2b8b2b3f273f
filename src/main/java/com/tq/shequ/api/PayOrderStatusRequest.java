/*
 * Describes the payment-status query. buildParams sends the session, the pay type as a decimal
 * string and the outer order code. parseResponse builds a PayOrderStatusResponse, or returns null
 * if the reply lacks a required key.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询支付订单状态
 */
public class PayOrderStatusRequest extends BaseRequest {
    private final String sid;
    private final int payType;
    private final String outerOrderCode;

    public PayOrderStatusRequest(String sid, int payType, String outerOrderCode) {
        super("/queryPayOrderStatus");
        this.sid = sid;
        this.payType = payType;
        this.outerOrderCode = outerOrderCode;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams p = super.buildParams();
        p.put("sid", sid);
        // payType is sent as its decimal value, e.g. 1 becomes "1"; this class gives the number no
        // meaning of its own.
        p.put("payType", String.valueOf(payType));
        p.put("outerOrderCode", outerOrderCode);
        return p;
    }

    public PayOrderStatusResponse parseResponse(JSONObject json) {
        PayOrderStatusResponse r = null;
        try {
            r = new PayOrderStatusResponse(this, json);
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
