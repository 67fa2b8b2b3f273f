/*
 * Toasts the failure reason for a ProductListActivity request. A success response, or an activity
 * that is already finishing, leaves everything unchanged, and a null response counts as a failure.
 */
package com.tq.shequ.activity.business;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;

/**
 * 接口返回处理，失败时提示原因
 */
class ProductListResultCallback implements ResponseCallback {

	final ProductListActivity activity;

	ProductListResultCallback(ProductListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(BasicResponse response, String reason) {
		if (activity.isFinishing()) {
			return;
		}

		if (response != null && response.code == 0) {
		} else {
			activity.showToastText(reason);
		}
	}
}
