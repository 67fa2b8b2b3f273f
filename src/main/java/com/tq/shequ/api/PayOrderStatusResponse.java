/*
 * Reads the trade status, amount and pay time from a payment-status reply when code is 0. For any
 * other code the payment counts as unpaid, with zero amount and zero time.
 */
package com.tq.shequ.api;

import com.tq.shequ.util.DateFormatUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderStatusResponse extends BasicResponse {

    final PayOrderStatusRequest request;
    //交易状态 0 已完成
    public final boolean paid;

    //交易金额
    public final double totalFee;

    //支付完成时间
    public final long payTime;

    public PayOrderStatusResponse(PayOrderStatusRequest request, JSONObject json)
            throws JSONException {
        super(json);
        this.request = request;
        if (code == 0) {
            // Only a tradeStatus of exactly 0 counts as paid; any other value, e.g. 1, gives
            // false.
            paid = (json.getInt("tradeStatus") == 0);
            totalFee = json.getDouble("totalFee");
            payTime = DateFormatUtil.parseCompactDateTime(json.getString("payTime"));
        } else {
            paid = false;
            totalFee = 0;
            payTime = 0;
        }
    }


}
