/*
 * Handles the product category list response. On success it replaces the activity's category list,
 * stamps the update time, saves the list to the category cache and redraws the grid. On failure it
 * shows the error text. In both cases it then clears the loading flag and updates the refresh
 * state, time label and empty view.
 */
package com.tq.shequ.activity.business;

import com.tq.shequ.CacheRegistry;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ProductTypeListResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.model.ProductType;

import java.util.ArrayList;

/**
 * 请求商品大类回调
 */
class CategoryLoadCallback implements ResponseCallback {
    final ProductCategoryActivity activity;
    /**
     * Garden id captured when the request was sent; a reply for a garden other than the current
     * one is dropped.
     */
    private final String requestGardenId;

    CategoryLoadCallback(ProductCategoryActivity activity, String requestGardenId) {
        this.activity = activity;
        this.requestGardenId = requestGardenId;
    }

    @Override
    public void onResult(BasicResponse response, String errInfo) {
        // The early return also skips every reset below, including the loading flag and the
        // refresh indicator.
        if (activity.isFinishing() || !requestGardenId.equals(ShequApplication.getInstance().getGardenId())) {
            return;
        }
        if (response != null && response.code == 0) {
            ProductTypeListResponse r = (ProductTypeListResponse) response;
            if (activity.categories == null) {
                activity.categories = new ArrayList<ProductType>();
            }
            activity.lastUpdateTime = System.currentTimeMillis();

            // Clear then addAll keeps the same list object the adapter reads from.
            activity.categories.clear();
            activity.categories.addAll(r.goodsTypes);
            //刷新成功后保存缓存数据
             CacheRegistry.getProductCategoryCache().save(activity.categories, activity.lastUpdateTime, 1, activity.gardenId);

            activity.adapter.notifyDataSetChanged();
        } else {
            //连接、接口或数据 报错
            activity.showToastText(errInfo);
        }
        activity.loading = false;
        //重置刷新完成
        activity.refreshView.onRefreshComplete();
        //更新刷新时间
        activity.updateLastUpdatedLabel();
        //更新空视图
        activity.updateEmptyView();
    }
}
