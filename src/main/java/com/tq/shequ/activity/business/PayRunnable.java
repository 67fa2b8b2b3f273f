/*
 * Passes the prepared order string to the Alipay SDK's PayTask.pay, then hands the returned result
 * string to the PreOrderActivity's payHandler in a Message whose what is 1.
 */
package com.tq.shequ.activity.business;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

class PayRunnable implements Runnable {

    final PreOrderActivity activity;
    private final String orderInfo;

    PayRunnable(PreOrderActivity activity, String orderInfo) {
        this.activity = activity;
        this.orderInfo = orderInfo;
    }

    @Override
    public void run() {
        // 构造PayTask 对象
        PayTask alipay = new PayTask(activity);
        // 调用支付接口，获取支付结果
        String result = alipay.pay(orderInfo);

        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        activity.payHandler.sendMessage(msg);
    }
};
