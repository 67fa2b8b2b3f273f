/*
 * Handles the product detail response unless the screen is closing. A zero code stores the
 * returned product and shows it; any other outcome shows the error text. The loading flag is then
 * cleared, and after that loadData is called with the error text.
 */
package com.tq.shequ.activity.business;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ProductDetailResponse;
import com.tq.shequ.api.ResponseCallback;

class ProductInfoLoadCallback implements ResponseCallback {
    final ProductInfoActivity activity;

    ProductInfoLoadCallback(ProductInfoActivity activity){
        this.activity = activity;
    }

    @Override
    public void onResult(BasicResponse response, String errInfo) {
        if (activity.isFinishing()) return;
        if (response != null && response.code == 0) {
            ProductDetailResponse r = (ProductDetailResponse) response;
            activity.product = r.product;
            activity.showProduct();
        } else {
            activity.showToastText(errInfo);
        }
        activity.loading = false;
        activity.loadData(errInfo);
    }
}
