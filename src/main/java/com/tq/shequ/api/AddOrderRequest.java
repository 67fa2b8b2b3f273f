/*
 * Sends an order whose parameters are supplied from outside, and picks the reply type by the pay
 * type given at construction.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOrderRequest extends BaseRequest {
    
    /**
     * Set by setParams. When it was never set, or was set to null, buildParams falls back to the
     * base parameters, so setParams must be called before the request is built for the order
     * fields to be sent.
     */
    private RequestParams params;
    private final int payType;

    public AddOrderRequest(int payType) {
        super("/addOrder");
        
        this.payType = payType;
    }
    
    @Override
    public RequestParams buildParams() {
        return params != null ? params : super.buildParams();
    }
    
    public void setParams(RequestParams params) {
        this.params = params;
    }

    @Override
    public int getMethod() {
        return 2;
    }

    @Override
    public BasicResponse parseResponse(JSONObject json) {
        try {
            // 0 gives AlipayOrderResponse, 1 gives WechatPayResponse, and any other value gives a
            // plain BasicResponse; a JSONException from any of them yields null.
            if (payType == 0) {
                return new AlipayOrderResponse(this, json);
            } else if (payType == 1) {
                return new WechatPayResponse(this, json);
            } else {
                return new BasicResponse(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    @Override
    public int getPriority() {
        return 2;
    }
}
