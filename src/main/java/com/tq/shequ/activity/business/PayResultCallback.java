/*
 * Shows the outcome of a payment status query on the pay result screen. A missing response shows
 * the network-unavailable text, and a nonzero code shows the server's tip. A successful reply
 * copies pay time and total fee when the order is paid, then shows the wait message.
 */
package com.tq.shequ.activity.business;

import com.tq.shequ.R;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.PayOrderStatusResponse;
import com.tq.shequ.api.ResponseCallback;

class PayResultCallback implements ResponseCallback{
	final PayResutlActivity activity;

	PayResultCallback(PayResutlActivity activity){
		this.activity = activity;
	}

	@Override
	public void onResult(BasicResponse r, String tip) {
		if(activity.isFinishing()){
			return;
		}
		if(r == null){
			activity.showPayResult(activity.getString(R.string.errcode_network_unavailable));
			return;
		}
		if(r.code != 0){		
			activity.showPayResult(tip);
			return;
		}
		// The cast is only reached when the code is 0.
		PayOrderStatusResponse response = (PayOrderStatusResponse)r;
		if(response.paid) {
			activity.tradeTime = response.payTime;
			activity.totalPrice = response.totalFee;
		} 		
		activity.showPayResult(activity.getString(R.string.business_pay_wait));	
	}
}
