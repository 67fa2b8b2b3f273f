/*
 * Reports failures only. If the product screen is still open and the response is missing or has a
 * non-zero code, it shows the error text; success is ignored.
 */
package com.tq.shequ.activity.business;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;

class ProductInfoErrorCallback implements ResponseCallback {
    final ProductInfoActivity activity;

    ProductInfoErrorCallback(ProductInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(BasicResponse response, String errInfo) {
        if (activity.isFinishing()) return;
        if (response == null || response.code != 0) {
            activity.showToastText(errInfo);
        }
    }
}
