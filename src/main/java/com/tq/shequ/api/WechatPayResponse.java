/*
 * Holds the order fields that AddOrderRequest returns when payType is 1. The five strings are read
 * only when the base code is 0, each with a throwing getter, and the prepay id comes from the
 * lower-case key prepayid. Other codes leave every field null.
 */
package com.tq.shequ.api;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPayResponse extends BasicResponse {

    final AddOrderRequest request;
    
    public final String outerOrderCode;
    public final String prepayId;
    public final String nonceStr;
    public final String timestamp;
    public final String sign;

    public WechatPayResponse(AddOrderRequest request, JSONObject json) throws JSONException {
        super(json);

        this.request = request;
        
        if (code == 0) {
            outerOrderCode = json.getString("outerOrderCode");
            prepayId = json.getString("prepayid");
            nonceStr = json.getString("nonceStr");
            timestamp = json.getString("timestamp");
            sign = json.getString("sign");
        } else {
            outerOrderCode = null;
            prepayId = null;
            nonceStr = null;
            timestamp = null;
            sign = null;
        }
    }
}
