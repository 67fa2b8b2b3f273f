/*
 * Handles one page of the product list response, either replacing the list on a refresh or
 * appending to it when loading more. It records whether more pages can follow and adds the header
 * on the first page when special items exist. It ends by clearing the loading flag and updating
 * the loading footer, empty view and time label.
 */
package com.tq.shequ.activity.business;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ProductTypeDetailResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

class ProductListLoadCallback implements ResponseCallback {
    final ProductListActivity activity;
    /**
     * True for load-more requests, which keep the existing products and the last update time.
     */
    private final boolean appendMode;

    ProductListLoadCallback(ProductListActivity activity, boolean appendMode){
        this.activity = activity;
        this.appendMode = appendMode;
    }

    @Override
    public void onResult(BasicResponse response, String errInfo) {
        // loading is reset even when the screen is closing, so the flag is not left set.
        if (activity.isFinishing()) {
            activity.loading = false;
            return;
        }
        if (response != null && response.code == 0) {
            ProductTypeDetailResponse r = (ProductTypeDetailResponse) response;
            if (activity.products == null) {
                activity.products = new ArrayList<>();
            }
            if (!appendMode) {
                activity.products.clear();
                activity.lastUpdateTime = System.currentTimeMillis();
            }
            // A full page is 10 products. For example, 7 returned sets refreshState to 1, an empty
            // or missing list also gives 1, and 10 returned gives 3.
            activity.products.addAll(r.products);
            //是否可继续加载
            if (CollectionUtil.isEmpty(r.products) || r.products.size() < 10) {
                activity.refreshState = 1;
            } else {
                activity.refreshState = 3;
            }

            // The header is added only while the page counter is 1. Its text joins the special
            // names found in the loaded products.
            if (activity.page == 1 && activity.hasSpecialItems()) {
                activity.contentList.addHeaderView(activity.createHeader());
                activity.filter = activity.joinSpecialNames(activity.products);
                activity.headerContent.setText(activity.filter);
                activity.headerContent.setSelected(true);
            }
            activity.adapter.notifyDataSetChanged();
        } else {
            activity.showToastText(errInfo);
        }
        activity.loading = false;
        activity.finishLoading();
        activity.updateEmptyView();
        activity.updateLastUpdated();
    }
}
