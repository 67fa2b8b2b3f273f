/*
 * Handles the reply to the order-creation request for PreOrderActivity, where type 0 selects
 * Alipay and type 1 selects WeChat Pay. A success response marks the order created, stores its
 * outer order code on the activity and starts the matching payment with the response fields. A
 * failure shows the message as a toast, and error code 21 also broadcasts a cart-overdue action
 * and closes the page.
 */
package com.tq.shequ.activity.business;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.tq.shequ.ShequApplication;
import com.tq.shequ.api.AlipayOrderResponse;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.api.WechatPayResponse;
import com.tq.shequ.util.StringFormatter;

class PreOrderCallback implements ResponseCallback {

    final PreOrderActivity activity;
    private final int type;

    PreOrderCallback(PreOrderActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onResult(BasicResponse response, String message) {
        // A finishing activity is left alone, so nothing touches the views or state of a page that
        // is closing.
        if (activity.isFinishing()) {
            return;
        }
        // Loading and the submitting flag are cleared before branching, so both success and
        // failure allow a new submission.
        activity.hideLoading();
        activity.submitting = false;
        // A null response, such as a failed request, falls through to the error branch and shows
        // the message.
        if (response != null && response.code == 0) {
            // 网络请求成功，响应数据合法
            if (type == 0) {
                // 使用支付宝支付
                AlipayOrderResponse data = (AlipayOrderResponse) response;
                activity.orderCreated = true;
                activity.outerOrderCode = data.outerOrderCode;
                // totalFee is passed through StringFormatter.formatDecimal and then turned into a
                // string for the Alipay order.
                activity.startAlipay(data.outerOrderCode, data.subject, data.body,
                        String.valueOf(StringFormatter.formatDecimal(data.totalFee)), data.notifyUrl);
            } else if (type == 1) {
                // 使用微信支付
                WechatPayResponse data = (WechatPayResponse) response;
                activity.orderCreated = true;
                activity.outerOrderCode = data.outerOrderCode;
                activity.startWechatPay(data.prepayId, data.nonceStr, data.timestamp, data.sign);
            }
        } else {
            // 请求失败，或API返回出错码
            activity.showToastText(message);
            // Only code 21 closes the page; other error codes leave the user on it after the
            // toast.
            if (response != null && response.code == 21) {
                // 购物车数据有变动，发送广播通知购物车数据变动并关闭页面
                LocalBroadcastManager.getInstance(ShequApplication.getInstance())
                        .sendBroadcast(new Intent("tianque.intent.action.shoppingCarOverdue"));
                activity.finish();
            }
        }
    }

}
