/*
 * Stand-in for the Alipay SDK's PayTask. The real pay() opens the Alipay checkout and blocks until the
 * user finishes; there is no Alipay here, so pay() answers at once as a payment the user cancelled:
 * resultStatus={6001};memo={用户取消};result={}. Nothing can make it report a payment.
 * Call it off the UI thread, as the app does.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return CANCELLED;
    }
}
