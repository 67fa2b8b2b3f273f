/*
 * Holds the order fields that AddOrderRequest returns when payType is 0. The five fields are read
 * only when the base code is 0, each with a throwing getter, so a missing key makes
 * AddOrderRequest.parseResponse return null. For other codes the strings stay null and totalFee is
 * 0.
 */
package com.tq.shequ.api;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayOrderResponse extends BasicResponse {

    final AddOrderRequest request;
    
    public final String outerOrderCode;
    public final double totalFee;
    public final String notifyUrl;
    public final String subject;
    public final String body;

    public AlipayOrderResponse(AddOrderRequest request, JSONObject json) throws JSONException {
        super(json);

        this.request = request;
        
        if (code == 0) {
            outerOrderCode = json.getString("outerOrderCode");
            totalFee = json.getDouble("totalFee");
            notifyUrl = json.getString("notifyUrl");
            subject = json.getString("subject");
            body = json.getString("body");
        } else {
            outerOrderCode = null;
            totalFee = 0;
            notifyUrl = null;
            subject = null;
            body = null;
        }
    }
}
