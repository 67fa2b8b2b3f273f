/*
 * Receives payment messages for the pre-order screen on the handler's thread. For what 1, msg.obj
 * is a result string parsed by PayResult: status "9000" or "8000" calls onAlipayFinished, any
 * other status shows the payment-failed toast, and paying is cleared. For what 2, msg.obj is shown
 * as toast text. Other what values are ignored.
 */
package com.tq.shequ.activity.business;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tq.shequ.R;
import com.tq.shequ.pay.PayResult;

class PayHandler extends Handler {
	final PreOrderActivity activity;

	PayHandler(PreOrderActivity activity){
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((String) msg.obj);
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					if (TextUtils.equals(resultStatus, "9000")) {
						activity.onAlipayFinished();
					} else {
						if (TextUtils.equals(resultStatus, "8000")){
							activity.onAlipayFinished();
						}else {
							activity.showToast(R.string.business_pay_failed);
						}
					}
					// Cleared after every result, success or failure, so another payment can
					// start.
					activity.paying = false;
				break;
			}
			case 2: {
				activity.showToastText("检查结果为：" + msg.obj);
				break;
			}
		}
	}
}
